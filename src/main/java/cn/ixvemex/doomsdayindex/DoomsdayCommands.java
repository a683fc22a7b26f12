/*
 * Registers a doomsdayindex command with reload and status subcommands when Forge fires its
 * command registration event. reload calls CompendiumNetwork.reloadAndBroadcast, then reads
 * LootTableScanner.lastReport and sends the sender two feedback lines; status sends the text from
 * CompendiumStore.status.
 */
package cn.ixvemex.doomsdayindex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the FORGE bus, so the static handler runs on each command registration event.
 */
@Mod.EventBusSubscriber(modid = DoomsdayIndexMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DoomsdayCommands {
    private DoomsdayCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // If a root node named doomsdayindex already exists, registration is skipped and the
        // existing node is kept.
        if (dispatcher.getRoot().getChildren().stream().anyMatch(node -> node.getName().equals("doomsdayindex"))) {
            return;
        }
        // Only reload has a requires check, passing 2 to m_6761_; status has none.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("doomsdayindex")
                .then(Commands.m_82127_("reload")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> {
                            try {
                                int players = CompendiumNetwork.reloadAndBroadcast(context.getSource().m_81377_());
                                // The report is read only after the reload call has returned.
                                String report = LootTableScanner.lastReport();
                                context.getSource().m_288197_(
                                        () -> Component.m_237113_("末日搜刮图鉴已按数据包掉落配置重新生成，并同步给 " + players + " 名玩家"),
                                        false
                                );
                                context.getSource().m_288197_(
                                        () -> Component.m_237113_("数据来源：" + report),
                                        false
                                );
                                return 1;
                            } catch (Throwable t) {
                                DoomsdayIndexMod.LOGGER.error("图鉴刷新失败", t);
                                // Falls back to the class name when the throwable has no message.
                                String reason = t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
                                context.getSource().m_81352_(Component.m_237113_("图鉴刷新失败：" + reason));
                                return 0;
                            }
                        }))
                .then(Commands.m_82127_("status")
                        .executes(context -> {
                            context.getSource().m_288197_(
                                    () -> Component.m_237113_("图鉴数据来源：" + CompendiumStore.status()),
                                    false
                            );
                            return 1;
                        }));
        dispatcher.register(root);
    }
}
