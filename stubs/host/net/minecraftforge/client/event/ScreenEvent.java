// Stand-in for Forge's ScreenEvent, written for this mod's calls; not the real Forge.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class Init extends ScreenEvent {
        public Init(Screen screen) {
            super(screen);
        }

        public static class Post extends Init {
            private final Consumer<GuiEventListener> add;

            public Post(Screen screen, Consumer<GuiEventListener> add) {
                super(screen);
                this.add = add;
            }

            public void addListener(GuiEventListener listener) {
                add.accept(listener);
            }
        }
    }

    /**
     * Unlike Forge's, this event carries no graphics, pointer position or partial tick.
     */
    public static class Render extends ScreenEvent {
        public Render(Screen screen) {
            super(screen);
        }

        /** Posted before the screen is drawn. */
        public static class Pre extends Render {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }
}
