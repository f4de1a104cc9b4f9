/*
 * Extends LocalHttpServer with a path and start callback; stop only calls the parent's stop.
 */
package camera.menu;

import e.o.c.b.httpserver.LocalHttpServer;

public class MenuItem extends LocalHttpServer {

    public MenuItem(String path,StartCallback callback) {
        super(path,callback);
    }


    @Override
    public void stop() {
        super.stop();
    }
}
