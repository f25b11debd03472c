// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.egf.common.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

/** Unique sequence numbers: the time to the millisecond and a counter. */
public class Sequence {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
    private static final AtomicLong COUNTER = new AtomicLong();

    public static String genSequence() {
        return LocalDateTime.now().format(TIME) + String.format("%04d", COUNTER.incrementAndGet() % 10000);
    }
}
