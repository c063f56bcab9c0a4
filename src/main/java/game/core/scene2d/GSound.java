package game.core.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

import extend.save.GameSetting;

import game.core.load.LoaderImp;
import game.core.load.serialize.AssetNode;

/**
 * Sound effects and music by asset name. A name with no file plays nothing. The sound and music
 * switches are GameSetting's isSound and isMusic.
 */
public class GSound {
    /** Name of the current music, playing or not; "" before any. */
    public static String music_name = "";

    private static Music music;
    /** Sounds made so far by name; null for a name with no file. */
    private static final ObjectMap<String, Sound> sounds = new ObjectMap<>();
    /** Names of the sounds playing in a loop. */
    private static final ObjectSet<String> loopSounds = new ObjectSet<>();

    public static void playEffect(String name) {
        playEffect(name, false);
    }

    public static void playEffect(String name, boolean loop) {
        if (!GameSetting.get().isSound) {
            return;
        }
        Sound sound = getSound(name);
        if (sound == null) {
            return;
        }
        if (loop) {
            sound.loop();
            loopSounds.add(name);
        } else {
            sound.play();
        }
    }

    /** Stops every playing instance of the sound. */
    public static void stopEffect(String name) {
        Sound sound = sounds.get(name);
        if (sound != null) {
            sound.stop();
        }
        loopSounds.remove(name);
    }

    public static void stopLoopSounds() {
        for (String name : loopSounds) {
            Sound sound = sounds.get(name);
            if (sound != null) {
                sound.stop();
            }
        }
        loopSounds.clear();
    }

    /** Replaces the current music with this one, looping; it plays only while music is on. */
    public static void playMusic(String name) {
        if (music != null) {
            music.stop();
            music.dispose();
            music = null;
        }
        music_name = name;
        FileHandle file = getFile(name);
        if (file == null) {
            return;
        }
        music = Gdx.audio.newMusic(file);
        music.setLooping(true);
        if (GameSetting.get().isMusic) {
            music.play();
        }
    }

    /** Turns sound effects off or on and saves it; turning them off stops the ones playing. */
    public static void changeEffectMute() {
        GameSetting setting = GameSetting.get();
        setting.isSound = !setting.isSound;
        setting.save();
        if (!setting.isSound) {
            for (Sound sound : sounds.values()) {
                if (sound != null) {
                    sound.stop();
                }
            }
            loopSounds.clear();
        }
    }

    /** Turns music off or on and saves it; the current music pauses or goes on. */
    public static void changeMusicMute() {
        GameSetting setting = GameSetting.get();
        setting.isMusic = !setting.isMusic;
        setting.save();
        if (music != null) {
            if (setting.isMusic) {
                music.play();
            } else {
                music.pause();
            }
        }
    }

    private static Sound getSound(String name) {
        if (!sounds.containsKey(name)) {
            FileHandle file = getFile(name);
            sounds.put(name, file == null ? null : Gdx.audio.newSound(file));
        }
        return sounds.get(name);
    }

    /** The asset's file, or null when the loader knows no file of that name. */
    private static FileHandle getFile(String name) {
        AssetNode node = LoaderImp.get().mapNodes.get(name);
        if (node == null || node.fileHandle == null || !node.fileHandle.exists()) {
            return null;
        }
        return node.fileHandle;
    }
}
