package com.quanonor.bsuw;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the app in Robolectric (its host here), launches the manifest's launcher and
 * performs the user actions given as arguments, printing the screen after each:
 * type:ID=TEXT  click:ID  back  wait:MILLIS
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("bsuw.actions", String.join("\u0001", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        Ui.start();
        System.out.println(Ui.screen());
        String actions = System.getProperty("bsuw.actions", "");
        for (String action : actions.isEmpty() ? new String[0] : actions.split("\u0001")) {
            System.out.println(">> " + action);
            String[] parts = action.split(":", 2);
            switch (parts[0]) {
                case "type":
                    String[] kv = parts[1].split("=", 2);
                    Ui.type(kv[0], kv[1]);
                    break;
                case "click":
                    Ui.click(parts[1]);
                    break;
                case "back":
                    Ui.back();
                    break;
                case "wait":
                    Thread.sleep(Long.parseLong(parts[1]));
                    Ui.settle();
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + action);
            }
            System.out.println(Ui.screen());
        }
    }
}
