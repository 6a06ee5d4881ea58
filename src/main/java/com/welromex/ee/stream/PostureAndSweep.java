/*
 * An immutable pair of a posture and a sweep. It has a shared constant for the grounded,
 * motionless combination, so that pair need not be built each time.
 */
package com.welromex.ee.stream;

public final class PostureAndSweep {

    public enum Sweep { MOTIONLESS, CONSUMING, FREE_RANGING }

    public static final PostureAndSweep GROUNDED_AND_MOTIONLESS =
            new PostureAndSweep(Posture.GROUNDED, Sweep.MOTIONLESS);

    private final Posture posture;
    private final Sweep sweep;

    public PostureAndSweep(Posture posture, Sweep sweep) {
        this.posture = posture;
        this.sweep = sweep;
    }

    public Posture getPosture() {
        return posture;
    }

    public Sweep getSweep() {
        return sweep;
    }
}
