// Stand-in for the haptics device library: one effect that Device was asked to play.
package com.immersion.uhl;

public class EffectHandle {
	final IVTBuffer buffer;

	EffectHandle(IVTBuffer buffer) {
		this.buffer = buffer;
	}
}
