/*
 * Immutable holder of four optional settings; boxed types let each one be left null.
 */
package com.solraria.kaas.library.external;

/**
 * When the vehicle should notify a change of one item: thresholds, on every change, or periodically.
 */
public class SynthesisChangedOptions {

    private final Integer highThreshold;
    private final Integer lowThreshold;
    private final Boolean onChange;
    private final Integer period;

    /**
     * No check links the values: a low threshold above the high one, or all four null, is stored
     * as given.
     */
    public SynthesisChangedOptions(Integer highThreshold, Integer lowThreshold, Boolean onChange,
            Integer period) {
        this.highThreshold = highThreshold;
        this.lowThreshold = lowThreshold;
        this.onChange = onChange;
        this.period = period;
    }

    public Integer getHighThreshold() {
        return highThreshold;
    }

    public Integer getLowThreshold() {
        return lowThreshold;
    }

    /**
     * Returns the boxed Boolean, so using it directly in a condition throws NullPointerException
     * when it was left null.
     */
    public Boolean getOnChange() {
        return onChange;
    }

    public Integer getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        return "SynthesisChangedOptions{" +
                "highThreshold=" + highThreshold +
                ", lowThreshold=" + lowThreshold +
                ", onChange=" + onChange +
                ", period=" + period +
                '}';
    }
}
