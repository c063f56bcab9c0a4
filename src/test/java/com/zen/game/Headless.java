package com.zen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import platform.DesktopPlatform;

/**
 * Runs the game once per test JVM on libGDX's headless backend, the way DesktopLauncher starts it,
 * with a GL that draws nothing (shaders always compile) and an Input that keeps its processor.
 */
public final class Headless {
    static HeadlessApplication app;

    public static synchronized void start() {
        if (app != null)
            return;
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            if (method.getName().startsWith("glGet") && args != null && args[args.length - 1] instanceof IntBuffer)
                ((IntBuffer) args[args.length - 1]).put(0, 1);
            return nothing(method.getReturnType());
        });
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Saves start empty in each test run.
        config.preferencesDirectory = ".prefs-relax-test/";
        new FileHandle(System.getProperty("user.home") + "/" + config.preferencesDirectory).deleteDirectory();
        app = new HeadlessApplication(new RelaxGame(new DesktopPlatform()) {
            @Override
            public void create() {
                InputProcessor[] processor = {null};
                Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class[]{Input.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setInputProcessor"))
                        processor[0] = (InputProcessor) args[0];
                    return method.getName().equals("getInputProcessor") ? processor[0] : nothing(method.getReturnType());
                });
                super.create();
            }
        }, config);
        // Runnables run once create() is done.
        run(() -> {});
    }

    static Object nothing(Class<?> type) {
        if (type == boolean.class)
            return false;
        if (type == String.class)
            return "";
        if (type == float.class)
            return 0f;
        if (type == long.class)
            return 0L;
        return type.isPrimitive() && type != void.class ? 1 : null;
    }

    /** Runs the task on the render thread and waits for it; its failure fails the caller. */
    public static void run(Runnable task) {
        start();
        CompletableFuture<Void> done = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        try {
            done.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Lets frames run until the condition, checked on the render thread, holds; at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        boolean[] holds = {false};
        while (System.currentTimeMillis() < end) {
            run(() -> holds[0] = condition.getAsBoolean());
            if (holds[0])
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in 20 s");
    }
}
