/*
 * Runs a pair-matching card game: fifty cards sit in five stacked rows, and tapping one flies it
 * into a slot of the box, where a waiting card of equal value makes both vanish after 0.1 s. Rows
 * are the leaves of a Cluster tree rooted at center, and each link ties a child to a chain actor
 * that is removed once that child is empty. choose feeds update, which refreshes the tree and
 * reloads the level when everything is cleared. loadLevel needs grView and demoData, so loadView
 * must run first.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import editor.object.ActorParser;
import editor.util.GUI;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;

import java.util.Iterator;

public class Eliminate extends LoadableUI{
    /**
     * Number of card values, and of horizontal strips cut from the card image.
     */
    int CARD_TYPE = 3;
    Array<TextureRegion> cardRegions;
    Group grView;
    Group grBoxChoose;
    Cluster center;
    String demoData;

    /**
     * A card's value decides matching, view holds its image and label, and row points back to the
     * owning row so the card can leave it.
     */
    class Card {
        int value;
        Group view;
        Row row;

        public Card() {
            view = GActor.group().get();
            GActor.img("eliminate_card").parent(view).get();
        }

        public void setValue(int value) {
            this.value = value;
            GActor.label(value+"").parent(view)
                    .color(Color.BLACK)
                    .fontScl(1.5f).get();
        }

        /**
         * Moves the card to the stage position of the slot child at that index, clearing any move
         * still running so repeated reslotting does not stack tweens.
         */
        public void moveToSlot(int slot) {
            var pos = GUI.actorStagePos(grBoxChoose.getChild(slot));
            GActor.get(view).clearAction()
                    .action(Actions.moveTo(pos.x, pos.y, 0.1f));
        }

        /**
         * Removes by identity, so only this card leaves the row; an emptied row then reports
         * cleared to its cluster.
         */
        public void removeFromRow() {
            row.cards.removeValue(this, true);
        }
    }
    interface Clearable {
        public boolean isCleared();
    }
    class Row implements Clearable {
        Array<Card> cards = new Array<>();
        public boolean isCleared() {
            return cards.size == 0;
        }
        /**
         * Cards are added to grView in order, so later cards draw over earlier ones, and each tap
         * listener hands its own card to choose.
         */
        public void createCards() {
            for (int i=0; i<10; i++) {
                Card card = new Card();
                card.row = this;
                grView.addActor(card.view);
                cards.add(card);
                card.view.addListener(new ClickListener(){
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        choose(card);
                    }
                });
            }
        }
        /**
         * Stacks cards downward from the anchor 20 units apart: the third card (i=2) sits 40 units
         * below pos.
         */
        public void layout(Vector2 pos) {
            int i=0;
            for (var card : cards) {
                GActor.get(card.view).pos(pos).moveY(i*-20);
                i++;
            }
        }
    }
    /**
     * A node of the clear tree; with no links it counts as cleared straight away.
     */
    class Cluster implements Clearable{
        public Group view = GActor.group().get();
        public ObjectMap<Clearable, Actor> links = new ObjectMap<>();
        public boolean isCleared() {
            for (var c : links.keys()) {
                if (!c.isCleared()) return false;
            }
            return true;
        }
        public void link(Clearable input, Actor out) {
            links.put(input, out);
        }
        /**
         * Child clusters refresh first so their own chains and views go before this level's links
         * are checked; removing an actor that is already gone has no effect in scene2d.
         */
        public void refresh() {
            for (var e : links.keys()) {
                if (e instanceof Cluster) {
                    ((Cluster) e).refresh();
                }
            }
            for (var e : links.keys()) {
                if (e.isCleared()) {
                    links.get(e).remove();
                }
            }
            if (isCleared()) {
                view.remove();
            }
        }
    }
    Array<Card> choosing = new Array<>();
    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(GActor.get(findActor("icon_setting"))
                .get());
        overlay.remove();

        var image = LoaderImp.getTextureRegion("eliminate_image");
        // Cuts the image into CARD_TYPE full-width strips, for example a 300-high image into three
        // 100-high regions.
        var splits = image.split(image.getRegionWidth(), image.getRegionHeight()/CARD_TYPE);
        cardRegions = new Array<>();
        for (var list : splits)
            for (var region : list)
                cardRegions.add(region);

        grView = findActor("grView");
        // Keeps the demo layout as JSON so each loadLevel can build a fresh copy of it.
        demoData = ActorParser.actorToJson(clone.findActor("demo"));

        loadLevel();
    }

    void loadLevel() {
        trackLevelStart();
        // Drops the cards, cluster views and slot box of the previous round before building a new
        // one.
        grView.clearChildren();
        choosing.clear();
        center = new Cluster();
        var left = new Cluster();
        var right = new Cluster();
        var demo = (Group) ActorParser.jsonToActor(demoData);
        var dCenter = (Group) demo.findActor("center");
        var dRow = (Group) demo.findActor("rows");
        var dLeft = (Group) demo.findActor("left");
        var dRight = (Group) demo.findActor("right");
        grBoxChoose = demo.findActor("box");
        grView.addActor(center.view);
        grView.addActor(left.view);
        grView.addActor(right.view);
        center.view.addActor(dCenter);
        left.view.addActor(dLeft);
        right.view.addActor(dRight);
        // Create
        var rows = new Array<Row>();
        // Five rows of ten cards give 50 cards, matching the 50 values built below; fewer values
        // would make values.get run past the end.
        for (int i=0; i<5; i++) {
            var row = new Row();
            rows.add(row);
            row.createCards();
            row.layout(GUI.actorStagePos(dRow.getChild(i)));
        }
        var values = new Array<Integer>();
        // Each i gives two cards of value i%3, so every value comes in an even count (18 zeros, 16
        // ones, 16 twos) and every card can be paired.
        for (int i=0; i<25; i++) {
            for (int j=0; j<2; j++) {
                values.add(i%CARD_TYPE);
            }
        }
        values.shuffle();
        int ni = 0;
        for (var row : rows) {
            for (var c : row.cards) {
                c.setValue(values.get(ni));
                ni++;
            }
        }
        // Tree shape: center holds left, row 2 and right; left holds rows 0 and 1; right holds
        // rows 3 and 4.
        center.link(left, dCenter.findActor("chain_0"));
        center.link(rows.get(2), dCenter.findActor("chain_1"));
        center.link(right, dCenter.findActor("chain_2"));
        left.link(rows.get(0), dLeft.findActor("chain_0"));
        left.link(rows.get(1), dLeft.findActor("chain_1"));
        right.link(rows.get(3), dRight.findActor("chain_0"));
        right.link(rows.get(4), dRight.findActor("chain_1"));
        // Added last so the slot box draws above every card.
        grView.addActor(grBoxChoose);
        update();
    }

    private Card findSame(Card card) {
        for (var c : choosing) {
            if (c.value == card.value) return c;
        }
        return null;
    }
    /**
     * Removes the pair and closes the gap: with [A,B,C] where C matched A, B moves to slot 0.
     */
    private void removeSame(Card a, Card b) {
        a.view.remove();
        b.view.remove();
        choosing.removeValue(b, true);
        choosing.removeValue(a, true);
        // Reupdate position
        for (int i=0; i<choosing.size; i++) {
            choosing.get(i).moveToSlot(i);
        }
    }
    /**
     * Both lose and win wait one second and then start a fresh level.
     */
    private void lose() {
        addAction(Actions.delay(1.0f,
                Actions.run(()->{
                    loadLevel();
                })));
    }
    private void win() {
        addAction(Actions.delay(1.0f,
                Actions.run(()->{
                    loadLevel();
                })));
    }
    void choose(Card card) {
        // Taps are ignored while every slot is taken, and on a card already in a slot.
        if (choosing.size == grBoxChoose.getChildren().size || choosing.contains(card, true)) return;
        // Looked up before the card is added, so it cannot match itself.
        Card same = findSame(card);
        choosing.add(card);
        card.moveToSlot(choosing.size-1);
        card.removeFromRow();
        update();
        if (same != null) {
            // Disabling touch on the whole UI for the 0.1 s wait stops another tap from landing
            // before the pair is removed.
            addAction(Actions.sequence(
                    Actions.touchable(Touchable.disabled),
                    Actions.delay(0.1f),
                    Actions.run(()->{
                        removeSame(same, card);
                    }),
                    Actions.touchable(Touchable.enabled)
            ));
        } else {
            // With no match the card stays, and four unmatched cards in the box ends the round.
            if (choosing.size == 4) lose();
        }
    }
    void update() {
        // Runs after every choice, so chains drop as soon as their row empties.
        center.refresh();
        // check win
        if (center.isCleared()) {
            win();
        }
    }
}
