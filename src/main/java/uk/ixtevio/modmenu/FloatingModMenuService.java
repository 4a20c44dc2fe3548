package uk.ixtevio.modmenu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import uk.ixtevio.util.UiBridge;

// The floating menu over the game, started once the overlay permission is allowed. Its items are not
// part of this source: it sets up the menu's settings store and holds no views of its own.
public class FloatingModMenuService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        UiBridge.setupModMenu(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
