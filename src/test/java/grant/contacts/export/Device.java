package grant.contacts.export;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import device.ContactsProvider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;

/**
 * The device's providers that Robolectric lacks, installed as a phone has them.
 */
public class Device {

    public static void install() {
        // Contacts first, then storage; both are registered anew for each test that calls install.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        DeviceStorage.install();
    }

    /**
     * A new contact on the device, in no account; its values are added with insertData.
     */
    public static long newRawContact() {
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
    }

    /**
     * A data row of the raw contact: its mimetype, then columns and their values in turn.
     */
    public static void insertData(long raw_contact_id, String mimetype, String... columns_and_values) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, raw_contact_id);
        values.put(Data.MIMETYPE, mimetype);
        // The arguments come in pairs, column then value, so their count must be even; an odd
        // count fails at i + 1.
        for (int i = 0; i < columns_and_values.length; i += 2) {
            values.put(columns_and_values[i], columns_and_values[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
    }

    /**
     * Static and shared by runUntilHeld, hold and release, so only one held run can be under way
     * at a time.
     */
    private static CountDownLatch held, released;

    /**
     * Runs the queued background work on a thread of its own until it reaches a call made through hold, so that
     * the test can act while the work is held there; release lets it end.
     */
    public static Thread runUntilHeld(PausedExecutorService executor) throws InterruptedException {
        held = new CountDownLatch(1);
        released = new CountDownLatch(1);
        // runAll on a separate thread leaves the test's thread free to act while the work waits in
        // hold.
        Thread runner = new Thread(executor::runAll);
        runner.start();
        if (!held.await(30, TimeUnit.SECONDS)) throw new AssertionError("The work reached no held call");
        return runner;
    }

    public static void release(Thread runner) throws InterruptedException {
        released.countDown();
        runner.join(30000);
        if (runner.isAlive()) throw new AssertionError("The work did not end");
    }

    /**
     * Makes the call, after waiting for release if it is the background work's first since runUntilHeld. Like a
     * call into another process, the wait is not broken by an interrupt; the thread keeps it for after the call.
     */
    public static <T> T hold(Supplier<T> call) {
        boolean interrupted = false;
        // held is null until the first runUntilHeld, and its count is zero once one call has been
        // held, so later calls pass straight through. Calls on the main looper's thread, the
        // test's own, are never held: they would wait for a release that thread has to give.
        if (held != null && held.getCount() > 0 && !Looper.getMainLooper().isCurrentThread()) {
            held.countDown();
            while (true) {
                try {
                    released.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        try {
            return call.get();
        } finally {
            // The interrupt flag is restored only after the call has run.
            if (interrupted) Thread.currentThread().interrupt();
        }
    }
}
