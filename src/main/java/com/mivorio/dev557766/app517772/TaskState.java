package com.mivorio.dev557766.app517772;

/**
 * The life of a playlist load, save or expansion.
 */
enum TaskState
{
    PENDING,
    RUNNING,
    DONE,
    ERROR,
    CANCELLED
}
