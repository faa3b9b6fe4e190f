/*
 * Mutable holder for voice search inputs, filled through setters only. Unset texts stay null and
 * the request type stays 0.
 */
package com.prinolix.cfgs;

/**
 * The voice part of a movie query; the scanner sends its set fields as request parameters.
 */
public class VodVoiceCfg {
    private int voiceRequestType;
    private String searchName;
    private String searchNameDirectorActor;

    public void setVoiceRequestType(int voiceRequestType) {
        this.voiceRequestType = voiceRequestType;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public void setSearchNameDirectorActor(String searchNameDirectorActor) {
        this.searchNameDirectorActor = searchNameDirectorActor;
    }
}
