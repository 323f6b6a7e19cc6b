package com.mibenex.maselutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** Job 14: runs a static method once a static question turns true. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteWhenQuestionIsTrueServiceTest {
    /**
     * These are static because the service calls the question and execute methods by name, with no
     * instance. clear() resets them after each test.
     */
    private static boolean answer;
    private static int executed;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Found by the name "question" given to start(). It takes the Context and returns a boolean.
     */
    public static boolean question(Context context) {
        return answer;
    }

    public static void execute(Context context) {
        executed++;
    }

    @After
    public void clear() {
        answer = false;
        executed = 0;
    }

    @Test
    public void runsTheExecuteMethodOnceTheQuestionTurnsTrue() {
        ServiceController<ExecuteWhenQuestionIsTrueService> controller = start("question");
        // Five seconds of a false answer run nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, executed);

        answer = true;
        // 500 ms is enough for the service to see the answer turn true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, executed);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // After the service has run execute and stopped, more time runs it no more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, executed);
    }

    @Test
    public void givesUpAfterItsTimeOut_onStop_andOnAQuestionItCannotFind() {
        ServiceController<ExecuteWhenQuestionIsTrueService> controller = start("question");
        // The time-out is 60 s: at 59 s the service is still waiting, and at 60 s it has stopped
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        controller = start("question");
        // stop() sends a start intent, and the service acts on it at its next start command (start
        // id 2).
        ExecuteWhenQuestionIsTrueService.stop(app);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // A question method that cannot be found stops the service at once.
        assertTrue(shadowOf(start("noSuchQuestion").get()).isStoppedBySelf());
        assertEquals(0, executed);
    }

    /** Starts the service as the system does with the intent that start() sent. */
    private ServiceController<ExecuteWhenQuestionIsTrueService> start(String questionMethod) {
        ExecuteWhenQuestionIsTrueService.start(app, getClass(), questionMethod, getClass(), "execute");
        Intent intent = shadowOf(app).getNextStartedService();
        // Start id 1. A later command for the same service uses 2.
        return Robolectric.buildService(ExecuteWhenQuestionIsTrueService.class, intent).create().startCommand(0, 1);
    }
}
