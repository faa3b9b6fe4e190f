/*
 * Pairs a topic id with its name; VodTagHelper.scanTopics builds one per query key by splitting
 * that key at its first '|'.
 */
package com.prinolix.db.datas;

/**
 * A topic of a kind's movies: its movies are stored under the query key "topicId|name".
 */
public class VodTopic {
    private String topicId;
    private String name;

    public VodTopic(String topicId, String name) {
        this.topicId = topicId;
        this.name = name;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getName() {
        return name;
    }
}
