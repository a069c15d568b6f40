/*
 * Audio focus levels: none, none with ducking allowed, and full focus.
 */
package com.mivorio.dev557766.app517772;

enum AudioFocusState
{
    NoFocusNoDuck, 
    NoFocusCanDuck, 
    Focused;
}
