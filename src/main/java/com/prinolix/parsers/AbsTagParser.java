/*
 * Subclasses turn a list reply's JSON text, read against a scan request, into movies, and must
 * also supply release.
 */
package com.prinolix.parsers;

import com.prinolix.db.datas.VodMovie;

import java.util.List;

import requests.MovieScanRequest;

/**
 * A parser of one kind of movie list reply.
 */
public abstract class AbsTagParser {
    public abstract List<VodMovie> parse(String json, MovieScanRequest req);

    public abstract void release();
}
