package com.cyrelin.dabai.model;

/**
 * One attachment of a conversation's message; the same fields as a note's Attach.
 */
public class attachment extends Attach {
}
