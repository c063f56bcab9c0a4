/*
 * Shows a rating prompt after finished games: END_GAME events raise a static counter, and a
 * MENU_SHOW event shows the popup once the counter reaches five. Once the user has rated, the
 * controller stops registering or unregisters itself.
 */
package extend.relax.ui;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import events.EventBus;
import events.EventListener;
import events.GameEvent;

import platform.PlatformService;

public class RateController implements EventListener {

    /**
     * Static, so rate() can reset the counter when it is called directly.
     */
    public static int count =0;

    final int COUNT_SHOW_POPUP = 5;

    public RateController() {
        // A user who has already rated is never registered for events.
        if (UserData.get().rated) return;

        EventBus.register(this, EventType.END_GAME,EventType.MENU_SHOW);
    }

    /**
     * RATE saves the rated flag, so the next event unregisters this listener, while LATER does
     * nothing.
     */
    public static void rate(){
        count=0;
        Popup.showPopup()
                .desc("ARE YOU HAVING FUN?")
                .title("RATE US")
                .bt1("RATE", ()->{
                    PlatformService.get().rate();
                    UserData.get().rated = true;
                    UserData.get().save();
                })
                .bt2("LATER",()->{
                });
    }

    private void update() {
        count++;
    }

    void checkShowPopup(){
        // Shows once five or more games have ended, then starts again from 0.
        if (count>=COUNT_SHOW_POPUP){
            rate();
            count=0;
        }
    }

    @Override
    public void onNotify(GameEvent event) {
        // The rated flag is checked on every event, because rate() can set it at any time.
        if (UserData.get().rated) {
            EventBus.unregister(this);
            return;
        }

        switch (event.type){
            case END_GAME:
                update();
                break;
            case MENU_SHOW:
                checkShowPopup();
                break;
        }
    }
}
