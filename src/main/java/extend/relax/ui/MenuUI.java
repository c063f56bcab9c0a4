/*
 * Builds the main menu of mini-games. A static registry maps each game class's simple name to the
 * class, and loadView wires every child of "grGames" whose name matches a key as a launch button.
 * Each button either opens its game after switching to a random track or, when the game's scene
 * asset file is absent, offers a download whose completion re-runs every button's setup. The grid
 * is resized and shifted, slot positions are recorded by child index, and favorites are moved into
 * the front slots. A static scroll offset keeps the list position between visits.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import editor.sceneloader.SceneUtils;

import extend.eventsystem.EventType;
import extend.relax.ui.ballsort.BallSort;
import extend.relax.ui.ballvsblock.BallVsBlock;
import extend.relax.ui.basketball.Basketball;
import extend.relax.ui.basketball.BasketballShoot;
import extend.relax.ui.basketball.DunkHit;
import extend.relax.ui.basketball.DunkShot;
import extend.relax.ui.basketball.FruitMaster;
import extend.relax.ui.birds.FlappyBird;
import extend.relax.ui.birds.SpikeDodge;
import extend.relax.ui.birds.animalrun.AnimalRun;
import extend.relax.ui.board.MemoryCard;
import extend.relax.ui.board.WoodenMemory;
import extend.relax.ui.board.caro.Caro;
import extend.relax.ui.board.tictactoe.BigEatSmall;
import extend.relax.ui.brickbreaker.BrickBreaker;
import extend.relax.ui.carrom.Carrom;
import extend.relax.ui.popup.Popup;
import extend.relax.ui.tetris.BlockPuzzle;
import extend.relax.ui.tetris.Tetris;
import extend.relax.ui.v2.BottleFlip;
import extend.relax.ui.v2.BuildingBlock;
import extend.relax.ui.v2.CakeJump;
import extend.relax.ui.v2.DinoJump;
import extend.relax.ui.v2.Duck;
import extend.relax.ui.v2.FindTheBall;
import extend.relax.ui.v2.HeroFly;
import extend.relax.ui.v2.HeroJump;
import extend.relax.ui.v2.ShootUp;
import extend.relax.ui.v2.SlachHero;
import extend.relax.ui.v2.StickHero;
import extend.relax.ui.v2.Whach;
import extend.relax.ui.v2.friendrope.FriendRope;
import extend.save.GameSetting;
import extend.save.UserData;
import extend.world.util.WorldController;

import game.core.load.LoaderImp;
import game.core.load.serialize.AssetNode;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.Util;

import java.util.Comparator;

import download.DownloadManager;

import events.EventBus;

import ads.AdManager;

import platform.PlatformService;

public class MenuUI extends LoadableUI {
    /**
     * Candidate tracks for randomMusic; the first entry is the fallback when a random pick cannot
     * be used.
     */
    public static Array<String> musicNames = Array.with("menu_music", "music_1", "music_2", "music_3");
    /**
     * Keyed by Class.getSimpleName(), which must equal both a button actor's name in grGames and
     * the scene pack name checked by checkHaveAsset.
     */
    public static ObjectMap<String, Class> mapGame = new ObjectMap<>();

    static {
        addGame();
    }

    /**
     * Registration order does not matter since entries live in a map; a button whose name has no
     * entry here never gets a listener.
     */
    static void addGame() {
        {
            addGame(PopIt.class);
            addGame(Candy.class);
            addGame(Cut.class);
            addGame(HanoiTower.class);
            addGame(Fidget.class);
            addGame(Tooth.class);
            addGame(Knife.class);
            addGame(Pitch.class);
            addGame(Slice.class);
            addGame(Flower.class);
            addGame(Can.class);
            addGame(Piano.class);
            addGame(Disc.class);
            addGame(Carrom.class);
            addGame(Chalk.class);
            addGame(SugarCake.class);
            addGame(MakeBubble.class);
            addGame(HammerDance.class);
            addGame(Hydraulic.class);
            addGame(BugSmash.class);

        }
        {
            addGame(MemoryCard.class);
            addGame(Catch.class);
            addGame(FlappyBird.class);
            addGame(AnimalRun.class);
            addGame(SpikeDodge.class);
            addGame(WoodenMemory.class);
            addGame(BigEatSmall.class);
            addGame(Caro.class);
            addGame(Road.class);
            addGame(Traffic.class);
        }
        {
            addGame(StickHero.class);
            addGame(SlachHero.class);
            addGame(HeroFly.class);
            addGame(DinoJump.class);
            addGame(CakeJump.class);
            addGame(BuildingBlock.class);
            addGame(FindTheBall.class);
            addGame(Whach.class);
            addGame(Duck.class);
            addGame(BottleFlip.class);
            addGame(HeroJump.class);
            addGame(ShootUp.class);
            addGame(FriendRope.class);
            addGame(DunkHit.class);
            addGame(Basketball.class);
            addGame(BasketballShoot.class);
            addGame(DunkShot.class);
            addGame(FruitMaster.class);
        }
        {
            addGame(BlockPuzzle.class);
            addGame(Tetris.class);
            addGame(BallSort.class);
            addGame(BallVsBlock.class);
            addGame(BrickBreaker.class);
        }
        addGame(FruitMerge.class);
        addGame(NinjaFruit.class);
    }

    /**
     * Static so the offset survives a new MenuUI instance; written every frame by the action added
     * in loadView and restored after layout.
     */
    static float scrollY;
    public static void playMusic(String music){
        // Restarting only on a different name keeps an already playing track from starting over
        // when the menu is shown again.
        if(!GSound.music_name.equals(music)){
            GSound.playMusic(music);
        }
    }

    /**
     * Each favorite is sent to index 0 in turn, so the last one listed ends up first: for
     * favorites [A, B], A moves to 0, then B moves to 0 and A to 1. Every child is then placed at
     * the slot recorded for its new index, so setMapPosition must have filled mapPosition first.
     */
    private void setFavorites(){
        for (String favorite : UserData.get().favoriteGame.games) {
            Actor actor = grGames.findActor(favorite);
            if(actor!=null)actor.toBack();
        }
        for (Actor actor : grGames.getChildren()) {
            Vector2 pos = mapPosition.get(actor.getZIndex());
            actor.setPosition(pos.x,pos.y);
        }
    }
    Group grGames;
    IntMap<Vector2> mapPosition = new IntMap<>();
    /**
     * Records each slot's position keyed by child index; runs after resizeGrGame has shifted the
     * children and before setFavorites reorders them.
     */
    private void setMapPosition(){
        for (Actor actor : grGames.getChildren()) {
            mapPosition.put(actor.getZIndex(),new Vector2(actor.getX(),actor.getY()));
        }
    }
    /**
     * Names without a registered class return early, so those actors get no handler and are not
     * refreshed after downloads.
     */
    void btn(Actor bt){
        Class cls = mapGame.get(bt.getName());
        if(cls==null)return;
        Runnable cb = new Runnable() {
            @Override
            public void run() {
                // Listeners are cleared first because this runnable is re-run after every
                // download; without it each re-run would stack another click handler.
                GActor.get(bt).clearListener();
                // Playable games get full opacity and open with a random track; missing ones are
                // dimmed to half opacity and open the download popup instead.
                if(checkHaveAsset(cls)){
                    GActor.get(bt).effBtn().opacity(1).addListener(() -> {
                        playMusic(randomMusic());
                        SceneAssetLoader.showUI(cls);
                    }).unHideUIToRecord();
                }else {
                    GActor.get(bt).opacity(0.5f).addListener(()->{
                        Popup.showPopup().title("DOWNLOAD").desc("DOWNLOAD MORE GAMES TO PLAY")
                            .bt1("DOWNLOAD", () -> {
                                if(PlatformService.get().isOnline()){
                                    // On completion every stored setup runs again, so buttons
                                    // whose assets now exist switch to the playable state without
                                    // rebuilding the menu.
                                    DownloadManager.instance.onComplete(() -> {
                                        for (Runnable cbReload : cbReloads) {
                                            cbReload.run();
                                        }
                                    }).start();
                                }else {
                                    Popup.showPopup().desc("NO INTERNET CONNECTION").bt1("CLOSE", () -> {});
                                }
                            }).bt2("LATER", () -> {});
                    });
                }
            }
        };
        // Stored before the first run so later downloads refresh this button too.
        cbReloads.add(cb);
        cb.run();
    }
    Array<Runnable> cbReloads = new Array<>();
    boolean checkHaveAsset(Class cls){
        // The simple class name doubles as the scene pack name, so a game counts as installed
        // exactly when that asset file exists.
        String sceneName = cls.getSimpleName();
        return SceneUtils.getAssetFile(SceneUtils.getAssetPathFromPackName(sceneName)).exists();
    }

    /**
     * Expects a Group holding a child named "GLabel"; its text is replaced and a click only shows
     * a notification.
     */
    void comingSoon(Group actor){
        GActor.get(actor.findActor("GLabel")).fontScl(.3f).setText("COMING SOON...");
        GActor.get(actor).effBtn().addListener(() -> Util.showNotify("COMING SOON...")).unHideUIToRecord();
    }
    @Override
    public void loadView() {
        addActor(clone);
        GSound.stopLoopSounds();
        ScrollPane scrollPane = clone.findActor("scroll");
        scrollPane.setFadeScrollBars(false);
        scrollPane.getStyle().vScrollKnob = new TextureRegionDrawable(LoaderImp.getTextureRegion("roll"));
        grGames = clone.findActor("grGames");
        // Order matters: buttons are sized to 150x150 and wired before resizeGrGame measures
        // positions, positions are recorded before setFavorites reorders children, and layout runs
        // before the saved scroll is applied.
        for (Actor actor : grGames.getChildren()) {
            actor.setSize(150,150);
            btn(actor);
        }
        scrollPane.setActor(grGames);
        scrollPane.setScrollingDisabled(true,false);
        resizeGrGame();
        setMapPosition();
        setFavorites();

        // Returning false means the action never finishes, so the visual scroll is copied into the
        // static scrollY every frame.
        scrollPane.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                scrollY = scrollPane.getVisualScrollY();
                return false;
            }
        });
        // Layout first so the pane knows its scroll range before the saved offset is set;
        // updateVisualScroll then jumps there instead of animating.
        scrollPane.layout();
        scrollPane.setScrollX(0);
        scrollPane.setScrollY(scrollY);
        scrollPane.updateVisualScroll();

        // The settings group starts hidden and the settings button toggles its visibility.
        Group group = findActor("grSetting");
        GActor.get(findActor("btSettings")).effBtn().addListener(()->group.setVisible(!group.isVisible()));
        GActor.get(findActor("btRate")).effBtn().addListener(()-> RateController.rate());
        // btSound and btMusic are assigned inside these calls, before updateView needs them; each
        // toggle flips the mute setting and then refreshes both icons.
        GActor.get(btSound = findActor("btSound")).effBtn().addListener(()->{
            GSound.changeEffectMute();
            updateView();
        });
        GActor.get(btMusic = findActor("btMusic")).effBtn().addListener(()->{
            GSound.changeMusicMute();
            updateView();
        });
        playMusic("menu_music");
        updateView();
        group.setVisible(false);

        AdManager.showBanner(true);
    }
    /**
     * Falls back to the first name when the random pick has no file handle or its lookup throws,
     * since the exception is swallowed.
     */
    String randomMusic(){
        try {
            String name = musicNames.random();
            AssetNode node = LoaderImp.get().mapNodes.get(name);
            if(node.fileHandle!= null){
                return name;
            }
        }catch (Exception e){

        }
        return musicNames.first();
    }
    @Override
    public void reload() {
        // Clears the WorldController after the base reload.
        super.reload();
        WorldController.get().clear();
    }

    void resizeGrGame(){
        // This comparator ranks higher y first, so rank 1 is the topmost child's y; the second
        // comparator ranks lower y first and yields the bottom child's y.
        float max = grGames.getChildren().selectRanked(new Comparator<Actor>() {
            @Override
            public int compare(Actor o1, Actor o2) {
                return o1.getY()-o2.getY()>0?-1:1;
            }
        },1).getY();
        // Gap between the topmost child and the group's top edge, kept after resizing.
        float topGap = grGames.getHeight() -max;
        float min = grGames.getChildren().selectRanked(new Comparator<Actor>() {
            @Override
            public int compare(Actor o1, Actor o2) {
                return o1.getY()-o2.getY()>0?1:-1;
            }
        },1).getY();
        float height = max - min;
        // The new height is the children's vertical span plus 500.
        grGames.setHeight(height+500);
        // Example: group height 1000, top child y 800, bottom child y 200, child 0 at y 800:
        // topGap 200, new height 600 + 500 = 1100, pushUp 1100 - 200 - 800 = 100, so every child
        // moves 100 up and 20 left and, with child 0 on top, the 200 gap above it is kept.
        float pushUp = grGames.getHeight() - topGap - grGames.getChild(0).getY();
        for (Actor actor : grGames.getChildren()) {
            actor.moveBy(-20,  pushUp);
        }
    }


    /**
     * Marks the given child and every child after it in draw order as coming soon; each must be a
     * Group or the cast throws. Null does nothing.
     */
    void setComingSoon(Actor actor){
        if(actor == null)return;
        int i = actor.getZIndex();
        for (int j = i; j < grGames.getChildren().size; j++) {
            Group child = (Group) grGames.getChildren().get(j);
            comingSoon(child);
        }
    }
    Actor btMusic,btSound;
    @Override
    public void show() {
        super.show();
        // Posts MENU_SHOW after the base show.
        EventBus.post(EventType.MENU_SHOW);
    }

    void updateView(){
        // Icons follow the current GameSetting flags, so this runs after each toggle and once on
        // load.
        GActor.get(btSound).drawableResize(GameSetting.get().isSound?"sound_on":"sound_off");
        GActor.get(btMusic).drawableResize(GameSetting.get().isMusic?"music_on":"music_off");
    }
    static void addGame(Class cls){
        // A later class with the same simple name replaces the earlier entry.
        mapGame.put(cls.getSimpleName(),cls);
    }
}
