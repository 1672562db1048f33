/*
 * Serves as the abstract base for the calculation database; each instance creates its own
 * single-threaded executor named db-calc, which runs submitted tasks one at a time in order.
 */
package us.evveno.android.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import m0.u_2;

import util.NamedThreadFactory;

public abstract class CalcDatabase extends u_2 {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("db-calc"));
}
