// Stand-in for the haptics device library (not the real one, which is not to be had here): it
// keeps the effects that the app plays until they are stopped, and drives no motor.
package com.immersion.uhl;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class Device {
	private final List<EffectHandle> playing = new ArrayList<EffectHandle>();
	private int msDelay;

	public static Device newDevice(Context context) {
		return new Device();
	}

	public void setMsDelay(int msDelay) {
		this.msDelay = msDelay;
	}

	public EffectHandle playIVTEffectDelayed(IVTBuffer buffer, int effectIndex) {
		EffectHandle handle = new EffectHandle(buffer);
		playing.add(handle);
		return handle;
	}

	public void stopAllPlayingEffects() {
		playing.clear();
	}

	public void close() {
		playing.clear();
	}
}
