// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.common.core.utils;

/** The same sequence as kd.ebg.egf.common.utils.Sequence, under the name this package gives it. */
public class Sequence {
    public static String genSequence() {
        return kd.ebg.egf.common.utils.Sequence.genSequence();
    }
}
