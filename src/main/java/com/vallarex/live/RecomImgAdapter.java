package com.vallarex.live;

/**
 * The cells of the film result window.
 */
public class RecomImgAdapter extends RecomAdapter
{
}
