// Stand-in game: starts this mod the way Forge and Minecraft do, then plays typed lines; not the real game.
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;

public final class GameLauncher {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    private final PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
    private final Deque<Runnable> mainThread = new ArrayDeque<>();
    private final Minecraft minecraft = new Minecraft();
    private final boolean vanillaServer;
    private MinecraftServer server;
    private ServerPlayer player;
    private List<String> lastFrame = List.of();
    private int mouseX;
    private int mouseY;

    private GameLauncher(boolean vanillaServer) {
        this.vanillaServer = vanillaServer;
    }

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        int dir = options.indexOf("--gameDir");
        FMLPaths.setGameDir(Path.of(dir >= 0 ? options.get(dir + 1) : "."));
        GameLauncher game = new GameLauncher(options.contains("--vanilla-server"));
        game.start();
        game.tick();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            game.play(line.trim());
            game.tick();
        }
    }

    private void start() throws Exception {
        MinecraftForge.EVENT_BUS = new EventBus();
        EventBus modBus = loadMod();
        modBus.post(new RegisterKeyMappingsEvent());
        server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"));
        if (!vanillaServer) {
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands()));
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        }
        player = join("Player", true, true);
        minecraft.join(new Player(player.name(), null), new ClientPacketListener(player.f_8906_.f_9742_.peer()));
    }

    /** Reads the mod id from mods.toml, constructs its @Mod class and registers its subscribers. */
    private EventBus loadMod() throws Exception {
        URL toml = GameLauncher.class.getClassLoader().getResource("META-INF/mods.toml");
        Matcher id;
        try (InputStream in = toml.openStream()) {
            id = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        if (!id.find()) {
            throw new IllegalStateException("mods.toml names no modId");
        }
        URI uri = toml.toURI();
        Path root = "jar".equals(uri.getScheme())
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                : Path.of(uri).getParent().getParent();
        EventBus modBus = new EventBus();
        Class<?> modClass = null;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false,
                        GameLauncher.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(id.group(1))) {
                    modClass = type;
                }
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("no @Mod class for " + id.group(1));
        }
        modClass.getDeclaredConstructor().newInstance();
        return modBus;
    }

    /** A player joins the server; simulated: its client is this game (else its packets are dropped). */
    private ServerPlayer join(String name, boolean clientHasMod, boolean simulated) {
        Set<ResourceLocation> clientChannels = clientHasMod ? NetworkRegistry.channelNames() : Set.of();
        Set<ResourceLocation> serverChannels = vanillaServer ? Set.of() : NetworkRegistry.channelNames();
        ResourceLocation refused = NetworkRegistry.refusedChannel(clientChannels, serverChannels);
        if (refused != null) {
            throw new IllegalStateException("connection refused: channel " + refused + " does not match");
        }
        Connection[] ends = Connection.pair(clientChannels, simulated ? mainThread::add : null, serverChannels, mainThread::add);
        ServerPlayer joined = new ServerPlayer(name, server, ends[1], 4);
        server.m_6846_().m_11314_().add(joined);
        if (!vanillaServer) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        }
        return joined;
    }

    private void play(String line) {
        String[] words = line.split(" +");
        Screen screen = minecraft.f_91080_;
        switch (words[0]) {
            case "" -> { }
            case "op" -> player.permissionLevel = Integer.parseInt(words[1]);
            case "join" -> join(words[1], words.length < 3 || !words[2].equals("vanilla"), false);
            case "register" -> {
                ResourceLocation id = ResourceLocation.m_135820_(words[2]);
                if (words[1].equals("block")) {
                    BuiltInRegistries.registerBlock(id);
                } else {
                    BuiltInRegistries.registerItem(id);
                }
            }
            case "key" -> {
                int key = Integer.parseInt(words[1]);
                if (key == 256 && screen != null) {
                    screen.m_7379_();
                }
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1));
            }
            case "inventory" -> minecraft.m_91152_(new InventoryScreen(minecraft.f_91074_));
            case "mouse", "click", "scroll" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                if (screen != null && words[0].equals("click")) {
                    screen.m_6375_(mouseX, mouseY, 0);
                } else if (screen != null && words[0].equals("scroll")) {
                    screen.m_6050_(mouseX, mouseY, Double.parseDouble(words[3]));
                }
            }
            case "render" -> lastFrame.forEach(out::println);
            case "clipboard" -> out.println("clipboard " + minecraft.clipboard());
            default -> {
                if (!line.startsWith("/")) {
                    out.println("unknown line: " + line);
                    return;
                }
                CommandSourceStack source = new CommandSourceStack(player, text -> out.println("[chat] " + text.getString()));
                try {
                    server.commands().execute(line.substring(1), source);
                } catch (CommandSyntaxException e) {
                    out.println("[chat] " + e.getMessage());
                }
            }
        }
    }

    /** One tick: queued work until none is left, then the open screen is drawn at the pointer. */
    private void tick() {
        while (!mainThread.isEmpty()) {
            mainThread.poll().run();
        }
        Screen screen = minecraft.f_91080_;
        GuiGraphics graphics = new GuiGraphics();
        if (screen != null) {
            // The screen is drawn whatever the Pre listeners do, while in Forge a cancelled
            // Render.Pre skips the screen's drawing.
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen));
            screen.m_88315_(graphics, mouseX, mouseY, 0F);
        }
        lastFrame = List.copyOf(graphics.drawn());
    }
}
