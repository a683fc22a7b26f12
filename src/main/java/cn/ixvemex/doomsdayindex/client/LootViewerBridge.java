/*
 * Opens an item's loot or recipe page in whichever recipe viewer is loaded, reaching EMI, REI or
 * JEI only through reflection so none of them is needed at compile time. showForItem tries the
 * three viewers in a fixed order; each show method either returns true or throws, and the outcome
 * becomes a Result with a message for the player. All invoke helpers resolve overloads through
 * findMethod, which matches on name, argument count, static-ness and argument types.
 * detectedViewer only probes class presence and is used just to word the failure message.
 */
package cn.ixvemex.doomsdayindex.client;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class LootViewerBridge {
    private static final String NO_VIEWER_MESSAGE = "未找到可用的 EMI、REI 或 JEI；请安装 Advanced Loot Info 与一个配方查看器后再点击物品";

    private LootViewerBridge() {
    }

    /**
     * A failed Result always carries an empty viewer name; only opened fills it.
     */
    public record Result(boolean success, String viewer, String message) {
        public static Result opened(String viewer) {
            return new Result(true, viewer, "已打开 " + viewer + " 的战利品信息页面");
        }

        public static Result failed(String message) {
            return new Result(false, "", message);
        }
    }

    /**
     * Probes in priority order EMI, REI, JEI and reports the first present; the fallback text
     * starts with the same prefix that showForItem tests, so the two must change together.
     */
    public static String detectedViewer() {
        if (classExists("dev.emi.emi.api.EmiApi")) {
            return "EMI";
        }
        if (classExists("me.shedaniel.rei.api.client.view.ViewSearchBuilder")) {
            return "REI";
        }
        if (classExists("mezz.jei.api.runtime.IJeiRuntime")) {
            return "JEI";
        }
        return "未检测到查看器";
    }

    public static Result showForItem(ItemStack stack) {
        // A null stack, or one for which m_41619_ is true, fails before any viewer is touched.
        if (stack == null || stack.m_41619_()) {
            return Result.failed("这个掉落物没有可用的物品图标");
        }
        String detected = detectedViewer();
        // Try each viewer in turn and collect the failures for the message.
        List<String> errors = new ArrayList<>();
        // Every viewer is attempted even if detectedViewer named another, so a broken EMI still
        // lets REI or JEI open; the first success returns at once.
        try { if (showEmi(stack)) return Result.opened("EMI / Advanced Loot Info"); }
        catch (Throwable throwable) { errors.add("EMI: " + brief(throwable)); }
        try { if (showRei(stack)) return Result.opened("REI / Advanced Loot Info"); }
        catch (Throwable throwable) { errors.add("REI: " + brief(throwable)); }
        try { if (showJei(stack)) return Result.opened("JEI / Advanced Loot Info"); }
        catch (Throwable throwable) { errors.add("JEI: " + brief(throwable)); }
        // With no viewer classes present the collected errors are just missing-class noise, so
        // they are left out of the message.
        if (detected.startsWith("未检测到")) {
            return Result.failed(NO_VIEWER_MESSAGE + "。如果已经安装，请在查看器里对该物品按 R/U");
        }
        return Result.failed("已检测到 " + detected + "，但打开战利品页失败（" + String.join("；", errors) + "）。请在查看器里对该物品按 R/U 查看战利品表");
    }

    private static String brief(Throwable throwable) {
        // Method.invoke wraps anything the target throws in InvocationTargetException, so the
        // cause is unwrapped to report the real error, e.g. a wrapped IllegalStateException("x")
        // becomes "IllegalStateException: x".
        Throwable actual = throwable instanceof InvocationTargetException && throwable.getCause() != null ? throwable.getCause() : throwable;
        String message = actual.getMessage();
        return message == null || message.isEmpty() ? actual.getClass().getSimpleName() : actual.getClass().getSimpleName() + ": " + message;
    }

    private static boolean showEmi(ItemStack stack) throws Exception {
        Class<?> emiStackClass = Class.forName("dev.emi.emi.api.stack.EmiStack");
        Object emiStack = invokeStatic(emiStackClass, "of", stack);
        Class<?> api = Class.forName("dev.emi.emi.api.EmiApi");
        invokeStatic(api, "displayRecipes", emiStack);
        return true;
    }

    private static boolean showRei(ItemStack stack) throws Exception {
        Class<?> entryStackClass = Class.forName("me.shedaniel.rei.api.common.entry.EntryStack");
        Object entryStack = invokeStatic(entryStackClass, "of", stack);
        Class<?> builderClass = Class.forName("me.shedaniel.rei.api.client.view.ViewSearchBuilder");
        Object builder = invokeStatic(builderClass, "builder");
        // If addRecipesFor returns null, open is called on the original builder instead.
        Object searched = invokeInstance(builder, "addRecipesFor", entryStack);
        invokeInstance(searched == null ? builder : searched, "open");
        return true;
    }

    private static boolean showJei(ItemStack stack) throws Exception {
        Object runtime = jeiRuntime();
        // Methods are looked up on the named interface rather than the runtime object's class, so
        // the call goes through the public API type.
        Object helpers = invokeInterface(runtime, "mezz.jei.api.runtime.IJeiRuntime", "getJeiHelpers");
        Object focusFactory = invokeInterface(helpers, "mezz.jei.api.helpers.IJeiHelpers", "getFocusFactory");
        Class<?> roleClass = Class.forName("mezz.jei.api.recipe.RecipeIngredientRole");
        Object outputRole = enumConstant(roleClass, "OUTPUT");
        Class<?> vanillaTypes = Class.forName("mezz.jei.api.constants.VanillaTypes");
        Field itemStackType = vanillaTypes.getField("ITEM_STACK");
        // Focuses on the stack as an OUTPUT of type ITEM_STACK, the static field value read with a
        // null receiver.
        Object focus = invokeInterface(focusFactory, "mezz.jei.api.recipe.IFocusFactory", "createFocus", outputRole,
                itemStackType.get(null), stack);
        Object recipesGui = invokeInterface(runtime, "mezz.jei.api.runtime.IJeiRuntime", "getRecipesGui");
        invokeInterface(recipesGui, "mezz.jei.api.runtime.IRecipesGui", "show", focus);
        return true;
    }

    private static Object jeiRuntime() throws Exception {
        // Two entry points are tried in order; a missing class is skipped and a null runtime falls
        // through to the next.
        String[][] entries = new String[][] {
                {"mezz.jei.common.Internal", "getJeiRuntime"},
                {"mezz.jei.Internal", "getRuntime"}
        };
        // Thrown if neither entry yields a runtime and no lookup failure replaced it; other
        // exceptions from the calls propagate directly.
        NoSuchMethodException last = new NoSuchMethodException("未找到 JEI 运行时入口（Internal#getJeiRuntime）");
        for (String[] entry : entries) {
            if (!classExists(entry[0])) {
                continue;
            }
            Class<?> internal = Class.forName(entry[0]);
            try {
                Object runtime = invokeStatic(internal, entry[1]);
                if (runtime != null) {
                    return runtime;
                }
            } catch (NoSuchMethodException exception) {
                last = exception;
            }
        }
        throw last;
    }

    private static Object enumConstant(Class<?> enumClass, String name) {
        // Matches constants by name() with a linear scan; an unknown name raises
        // IllegalArgumentException.
        for (Object value : enumClass.getEnumConstants()) {
            if (((Enum<?>) value).name().equals(name)) {
                return value;
            }
        }
        throw new IllegalArgumentException("缺少枚举值 " + name);
    }

    private static Object invokeStatic(Class<?> type, String name, Object... args) throws Exception {
        Method method = findMethod(type, name, args, true);
        return method.invoke(null, args);
    }

    private static Object invokeInstance(Object target, String name, Object... args) throws Exception {
        if (target == null) {
            throw new NoSuchMethodException(name);
        }
        Method method = findMethod(target.getClass(), name, args, false);
        return method.invoke(target, args);
    }

    private static Object invokeInterface(Object target, String interfaceName, String name, Object... args) throws Exception {
        Class<?> type = Class.forName(interfaceName);
        Method method = findMethod(type, name, args, false);
        return method.invoke(target, args);
    }

    private static Method findMethod(Class<?> type, String name, Object[] args, boolean requireStatic) throws NoSuchMethodException {
        // Candidates must share name, arity and static-ness; among compatible ones the last seen
        // in getMethods order wins unless an exact match returns early.
        Method fallback = null;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length
                    || requireStatic != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            boolean compatible = true;
            for (int i = 0; i < parameters.length; i++) {
                // A null argument is treated as compatible with any parameter type.
                if (args[i] != null && !parameters[i].isAssignableFrom(args[i].getClass())) {
                    compatible = false;
                    break;
                }
            }
            if (!compatible) {
                continue;
            }
            // For a single argument, an exact class match is preferred, e.g. of(ItemStack) over
            // of(Object) when passed an ItemStack.
            if (args.length == 1 && parameters[0] == args[0].getClass()) {
                return method;
            }
            fallback = method;
        }
        if (fallback != null) {
            return fallback;
        }
        throw new NoSuchMethodException(type.getName() + "#" + name);
    }

    private static boolean classExists(String name) {
        try {
            // Passing false skips static initialisation, and catching Throwable also turns linkage
            // errors into a plain false.
            Class.forName(name, false, LootViewerBridge.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
