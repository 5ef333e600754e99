/*
 * Opens an EnderStelaScreen on the client from a received payload, replacing the current screen.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.client.Minecraft;

public final class EnderStelaClient {
	private EnderStelaClient() {
	}

	public static void open(OpenEnderStelaPayload payload) {
		Minecraft.getInstance().setScreen(new EnderStelaScreen(payload));
	}
}
