package com.ixrabex.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app the way its host does: the manifest's launcher activity, against the stand-in portal
 * server. Saves a picture of the first screen to target/first-screen.png and prints its visible texts.
 * Run by the README's start command; not part of the test suite (its name is no test's).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = AppController.getInstance().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        View screen = start(ActivityGenericSignin.class, launcher).getWindow().getDecorView();
        settle();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/first-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen (target/first-screen.png): " + texts(screen));
    }
}
