/*
 * Stores which pairs of Layer values collide and turns that table into Box2D-style category and
 * mask bits. It also builds an editor grid in which clicking a cell toggles one pair. The
 * constructor stores itself in the static instance field, so the most recently built object is the
 * shared one. Only the lower triangle of collides is used: getMaskBits reads [bigger][smaller],
 * and the editor hides the cells above the diagonal, so each click toggles exactly that entry.
 * update() makes a cell's "x" fully opaque when its pair collides and fully transparent when it
 * does not.
 */
package extend.relax.ui.v2.friendrope;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.core.scene2d.GActor;
import editor.object.component.Component;

public class FriendRopeLayer extends Component
{
    public boolean[][] collides;
    public FriendRopeLayer(){
        instance = this;
        // Square table indexed by layer ordinal, five by five for the five layers, with every pair
        // false at first.
        collides = new boolean[Layer.values().length][Layer.values().length];
    }
    transient Actor[][] actors;
    public short getCategoryBits(int index){
        // Gives each layer its own bit, for example GROUND (ordinal 2) gives 1<<2 = 4.
        return (short) (1<<index);
    }
    public short getCategoryBits(Layer layer){
        return getCategoryBits(layer.ordinal());
    }
    public short getMaskBits(Layer layer){
        short bits = 0;
        for(int i = 0;i<Layer.values().length;i++){

            // Orders the pair so the lookup always lands in the lower triangle. With layer ROPE
            // (1) and i = 3, it reads collides[3][1].
            int bigger = i>layer.ordinal()?i:layer.ordinal();
            int smaller = i>layer.ordinal()?layer.ordinal():i;
            // If collides[1][0] and collides[3][1] are the only true entries touching ROPE, its
            // mask is (1<<0)|(1<<3) = 9.
            if(collides[bigger][smaller])
                bits |= getCategoryBits(i);
        }
        return bits;
    }
    @Override
    public Actor getEditorActor(Runnable save) {
        Table table = GActor.table().get();
        // Rebuilt on each call and indexed [layer row][layer col]; the header cells are not stored
        // here.
        actors = new Actor[collides.length][collides.length];
        // The grid is one row and one column larger than the table, so cell (row, col) maps to
        // collides[row-1][col-1].
        for(int row= 0; row< collides.length+1; row++) //the first row and column show the layer names
        {
            for (int col = 0; col< collides.length+1; col++){
                Label lb = GActor.label("x").size(100,100).alignLabel(Align.center).fontScl(0.3f).get();
                if(row==0&&col==0)
                {
                    lb.setText("");

                }
                else
                if(row==0&&col<=Layer.values().length)
                {
                    lb.setText(Layer.values()[col-1].toString());
                }
                else
                if(col==0&&row<=Layer.values().length)
                {
                    lb.setText(Layer.values()[row-1].toString());

                }
                else
                if(row>0&&col>0)
                {
                    // Header labels keep the 0.3 scale; pair cells show their "x" at full size.
                    lb.setFontScale(1);
                    actors[row-1][col-1] = lb;
                    lb.setTouchable(Touchable.enabled);
                    lb.setDebug(true);
                    // Copied into locals so the listener below can capture fixed values for this
                    // cell.
                    int cellRow = row;
                    int cellCol = col;
                    lb.addListener(new ClickListener(){
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            // Toggles the pair, then refreshes every cell's alpha so the grid
                            // matches the table.
                            collides[cellRow-1][cellCol-1] = !collides[cellRow-1][cellCol-1];
                            update();
                        }
                    });

                }
                table.add(lb).size(100).pad(10);
            }
            table.row();
        }
        // Hides the cells with j > i, leaving one clickable cell per pair: the [bigger][smaller]
        // cell that getMaskBits reads.
        for(int i =0;i<collides.length;i++) {
            for (int j = 0; j<collides.length; j++) {
                if(j>i)
                    actors[i][j].setVisible(false);
            }
        }
        update();
        return table;
    }

    void update(){
        for(int i=0;i<collides.length;i++) {
            for (int j=0;j<collides.length;j++) {
                Actor actor =actors[i][j];
                if(actor!=null)
                actor.getColor().a = collides[i][j]?1:0;
            }
        }
    }

    public static FriendRopeLayer instance;
    public enum Layer{
        PLAYER,ROPE,GROUND,OBSTACLE,FLOOR
    }
}
