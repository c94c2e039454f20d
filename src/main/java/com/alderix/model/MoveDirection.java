/*
 * Says whether a move takes items out of a block or puts them in.
 */
package com.alderix.model;

public enum MoveDirection {
    OUTPUT,
    INPUT
}
