// Stand-in for EMI's EmiApi: names the item whose recipes it is asked to show (its screen is not rebuilt); not the real EMI.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiStack;

public final class EmiApi {
    private EmiApi() {
    }

    public static void displayRecipes(EmiStack stack) {
        System.out.println("[EMI] recipes for " + stack.itemId());
    }
}
