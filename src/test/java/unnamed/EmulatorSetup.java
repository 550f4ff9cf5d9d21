package unnamed;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator's lcdui asks DeviceFactory for the device (Canvas, Font metrics, Image,
 * getGameAction), so a plain JUnit run sets up its J2SE device first, headless and with no window:
 * then Canvas subclasses can be made, mutable Images painted and read back, and the arrow keys are
 * -1 up, -2 down, -3 left, -4 right, -5 fire. A Display may be made current; nothing is drawn to a
 * window. emulator() stands in for MicroEmulator's window behind the MIDlets.
 */
public final class EmulatorSetup {
	/** What the MIDlets asked of the emulator: "platformRequest url" and "notifyDestroyed" lines. */
	public static final StringBuffer requests = new StringBuffer();

	/** Fresh: saves in memory, requests written down, none yet. */
	public static void emulator() {
		final MemoryRecordStoreManager store = new MemoryRecordStoreManager();
		requests.setLength(0);
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getRecordStoreManager")) {
							return store;
						}
						if (name.equals("platformRequest") || name.equals("notifyDestroyed")) {
							requests.append(args[0] instanceof String ? name + " " + args[0] : name).append('\n');
						}
						return method.getReturnType() == Boolean.TYPE ? Boolean.FALSE : null;
					}
				}));
	}

	public static void init() throws Exception {
		if (DeviceFactory.getDevice() != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private InputMethod input = new J2SEInputMethod();
			private DeviceDisplay display = new J2SEDeviceDisplay(this);
			private FontManager fonts = new J2SEFontManager();

			private DisplayComponent window = new DisplayComponent() {
				public void addDisplayRepaintListener(DisplayRepaintListener l) {
				}

				public void removeDisplayRepaintListener(DisplayRepaintListener l) {
				}

				public MutableImage getDisplayImage() {
					return null;
				}

				public void repaintRequest(int x, int y, int width, int height) {
				}
			};

			public DisplayComponent getDisplayComponent() {
				return window;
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
