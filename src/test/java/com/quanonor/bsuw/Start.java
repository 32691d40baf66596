package com.quanonor.bsuw;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/**
 * The start command: runs the app in Robolectric (its host here), launches the manifest's launcher and
 * performs the user actions given as arguments, printing the screen after each:
 * type:ID=TEXT  click:ID  tap:TEXT  pull:ID  back  wait:MILLIS  camera:IMAGEFILE (held up to the camera)
 * allow:PERMISSION[,PERMISSION]  pick:FILE[,FILE]  record:FILE  share:TEXT  contact:NAME=PHONE
 * With no arguments it reads one action a line from standard input. In TEXT, {sms:PHONE} stands for the last
 * SMS code the backend stand-in sent to PHONE (the phone's inbox), and {captcha} for the text in the newest captcha
 * image (what the user reads off it). Between two actions the screen is drawn for a second
 * (a pager's page change finishes, as a user sees it); wait:MILLIS draws it for that long. back is the phone's back key:
 * a dialog or pop-up over the screen takes it first.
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
    public void run() throws Exception {
        Ui.start();
        System.out.println(Ui.screen());
        String actions = System.getProperty("bsuw.actions", "");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        Iterator<String> lines = actions.isEmpty() ? stdin.lines().iterator() : Arrays.asList(actions.split("\u0001")).iterator();
        while (lines.hasNext()) {
            String action = lines.next().trim();
            if (action.isEmpty()) {
                continue;
            }
            System.out.println(">> " + action);
            String[] parts = action.split(":", 2);
            switch (parts[0]) {
                case "type":
                    String[] kv = parts[1].split("=", 2);
                    Matcher sms = Pattern.compile("\\{sms:(\\d+)}").matcher(kv[1]);
                    String text = sms.find() ? sms.replaceAll(Backend.get().lastSmsCode(sms.group(1))) : kv[1];
                    Ui.type(kv[0], text.contains("{captcha}") ? text.replace("{captcha}", Backend.get().lastCaptchaCode()) : text);
                    break;
                case "click":
                    Ui.click(parts[1]);
                    break;
                case "tap":
                    Ui.tap(parts[1]);
                    break;
                case "pull":
                    Ui.pull(parts[1]);
                    break;
                case "allow":
                    String[] permissions = parts[1].split(",");
                    for (int i = 0; i < permissions.length; i++) {
                        permissions[i] = permissions[i].contains(".") ? permissions[i] : "android.permission." + permissions[i];
                    }
                    Ui.allow(permissions);
                    break;
                case "pick":
                    Ui.pick(parts[1].split(","));
                    break;
                case "record":
                    Ui.record(parts[1]);
                    break;
                case "share":
                    Ui.share(parts[1]);
                    break;
                case "contact":
                    String[] contact = parts[1].split("=", 2);
                    Ui.contact(contact[0], contact[1]);
                    break;
                case "camera":
                    Ui.showToCamera(parts[1]);
                    break;
                case "back":
                    Ui.pressBack();
                    break;
                case "wait":
                    // the user waits: the app's clock runs and the screen keeps drawing frames
                    Thread.sleep(Long.parseLong(parts[1]));
                    Ui.frames(Long.parseLong(parts[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + action);
            }
            // between two actions a user sees the screen drawn: pagers and other animations settle (a second of frames)
            if (Ui.current() != null) {
                Ui.frames();
            }
            System.out.println(Ui.current() != null ? Ui.screen() : "== (the app's last screen closed: the phone's launcher)\n");
        }
    }
}
