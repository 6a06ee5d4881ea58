/*
 * The postures a streamed construct can take, as a closed set of constants.
 */
package com.welromex.ee.stream;

public enum Posture {
    GROUNDED, CLIMBING, STRIDED, CROSSING, ROAMING
}
