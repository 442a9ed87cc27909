// Stand-in for the haptics device library: one effect that Device was asked to play.
package com.immersion.uhl;

public class EffectHandle {
	final IVTBuffer buffer;
	final int effectIndex;
	final int msDelay;

	EffectHandle(IVTBuffer buffer, int effectIndex, int msDelay) {
		this.buffer = buffer;
		this.effectIndex = effectIndex;
		this.msDelay = msDelay;
	}
}
