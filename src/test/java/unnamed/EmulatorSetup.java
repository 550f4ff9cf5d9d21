package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's lcdui asks DeviceFactory for the device (Canvas, Font metrics, Image,
 * getGameAction), so a plain JUnit run sets up its J2SE device first, headless and with no window:
 * then Canvas subclasses can be made, mutable Images painted and read back, and the arrow keys are
 * -1 up, -2 down, -3 left, -4 right, -5 fire. Display and the MIDlet are not set up.
 */
public final class EmulatorSetup {
	public static void init() throws Exception {
		if (DeviceFactory.getDevice() != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private InputMethod input = new J2SEInputMethod();
			private DeviceDisplay display = new J2SEDeviceDisplay(this);
			private FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return null;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return EmulatorSetup.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		DeviceFactory.setDevice(DeviceImpl.create(context, EmulatorSetup.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
	}
}
