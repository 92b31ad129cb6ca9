/*
 * Picks an OpenGL pixel configuration by filtering the available list and delegating the ranking
 * to the default JOGL chooser. A candidate must match the desired profile's implementation name,
 * be double-buffered, and have at least 16 depth bits and 8 bits per colour and accumulation
 * channel. When VRGLCanvas flags software OpenGL on Windows, hardware-accelerated configurations
 * are dropped. Every index picked from the filtered list is mapped back to its position in
 * `available`.
 */
package com.mathworks.toolbox.sl3d.vrcanvas;

import com.jogamp.nativewindow.CapabilitiesImmutable;
import com.jogamp.opengl.DefaultGLCapabilitiesChooser;
import com.jogamp.opengl.GLCapabilitiesImmutable;

import java.util.ArrayList;
import java.util.List;

class VRGLCapabilitiesChooser extends DefaultGLCapabilitiesChooser{

    public VRGLCapabilitiesChooser(){
    }

    public int chooseCapabilities(final CapabilitiesImmutable desired,
                                   final List<? extends CapabilitiesImmutable> available,
                                   final int windowSystemRecommendedChoice)  {

        // candidate capabilities meeting the minimum requirements
        final List<CapabilitiesImmutable> list = new ArrayList<CapabilitiesImmutable>();

        // Both static flags come from VRGLCanvas; when this is true, accelerated configurations
        // are rejected throughout.
        final boolean onlySwinWithSwGlJChooser = VRGLCanvas.issoftwareopengl && VRGLCanvas.iswin; // software OpenGl on Windows

        // Set when any accepted candidate is accelerated; outside the software-on-Windows case, a
        // list holding only unaccelerated candidates is dropped in favour of the fallback.
        boolean foundHWaccel = false;

        for(int i=0 ; i < available.size(); i++) {

            final GLCapabilitiesImmutable caps = (GLCapabilitiesImmutable) available.get(i);

            // A configuration with 24 depth bits but 0 accumulation bits fails this test and is
            // skipped.
            if ( ! ( ((GLCapabilitiesImmutable)desired).getGLProfile().getImplName().equals(
                        caps.getGLProfile().getImplName())  &&
                    caps.getDoubleBuffered()  &&
                    caps.getDepthBits() >= 16  &&
                    caps.getRedBits() >= 8  &&
                    caps.getGreenBits() >= 8  &&
                    caps.getBlueBits() >= 8  &&
                    caps.getAccumRedBits() >= 8  &&
                    caps.getAccumGreenBits() >= 8  &&
                    caps.getAccumBlueBits() >= 8 ) ) {

                continue;
            }

            final boolean hardwareAccelerated = caps.getHardwareAccelerated();

            // with software OpenGL on Windows only non-accelerated caps are candidates
            if ( !onlySwinWithSwGlJChooser || !hardwareAccelerated){
                list.add(caps);
                foundHWaccel = foundHWaccel | hardwareAccelerated;
            }
        }

        // no usable candidate: fall back to the default choice among all available caps
        if (list.isEmpty() || (!onlySwinWithSwGlJChooser && !foundHWaccel)) {
            // Passing -1 gives no window-system recommendation, so the default chooser ranks all
            // available configurations on its own.
            final int indexChosen = super.chooseCapabilities(desired, available,-1);

            // In the software-on-Windows case this branch is reached only with an empty list, so
            // it is refilled with every unaccelerated configuration.
            if (onlySwinWithSwGlJChooser && ((GLCapabilitiesImmutable)available.get(indexChosen)).getHardwareAccelerated() ) {
                for(int i=0 ; i<available.size() ; ++i)
                {
                    if (!((GLCapabilitiesImmutable)available.get(i)).getHardwareAccelerated())
                        list.add((GLCapabilitiesImmutable)available.get(i));
                }

                // The chooser's result indexes `list`, so indexOf converts it back to a position
                // in `available`.
                return available.indexOf(list.get(super.chooseCapabilities(desired, list,-1)));
            }

            return indexChosen;
        }

        return available.indexOf(list.get(super.chooseCapabilities(desired, list,windowSystemRecommendedChoice)));
    }
}
