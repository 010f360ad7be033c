package com.cyrelin.dabai.adapter.personal;

/**
 * Declared by the personal centre (Main_Personal), which lays out its rows itself and never
 * creates it.
 */
public class MainPersonalAdapetr {
}
