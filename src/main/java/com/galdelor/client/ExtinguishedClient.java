/*
 * Client entry point that hands all client setup to a fresh ExtinguishedClientImpl by calling its
 * onInitializeClient.
 */
package com.galdelor.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ExtinguishedClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		new ExtinguishedClientImpl().onInitializeClient();
	}
}
