package us.evveno.algebra.poly;

import us.evveno.a.number.RealValue;

/**
 * A number written as a real coefficient times a root of unity.
 */
public class PolarFactor {
    protected final RealValue coefficient;
    protected final RootOfUnity power;

    public PolarFactor(RealValue coefficient, RootOfUnity power) {
        this.coefficient = coefficient;
        this.power = power;
    }

    public RealValue getCoefficient() {
        return coefficient;
    }

    public RootOfUnity getPower() {
        return power;
    }
}
