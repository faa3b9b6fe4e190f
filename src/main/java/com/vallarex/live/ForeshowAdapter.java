package com.vallarex.live;

/**
 * The live screen's programme preview list (the screen keeps a field of it).
 */
public class ForeshowAdapter
{
}
