/*
 * Eclipse UI plug-in activator that holds the shared instance and the application's static
 * settings. The constructor records the instance and the sample database paths. start() picks the
 * OS from the os.name property, derives the default database, setup and Apache paths, and
 * registers a listener on the preference store. UI text comes from the moviemanager.Messages
 * bundle for the preferred language, and getMessage falls back to English. A language change
 * rewrites the launcher ini and restarts the workbench. getActivator returns null before
 * construction and after stop, so getMessages and the listener depend on a live instance.
 */
package moviemanager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import moviemanager.gui.log.LogListener;
import moviemanager.gui.util.ConfFileHandler;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "MovieManagerPro"; //$NON-NLS-1$

	//The shared instance
	private static Activator activator;

	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	public static final double VERSION = 4.0004;
	public static final double PLUS_VERSION = 4.0004;
	public static final double DB_VERSION = 4.0004;
	public static final String UPDATE_URL = "http://app-updates.example/WindowsSetup/updatefolder310fullsetup/MovieManagerSetup.exe";
	public static final int UPDATE_SIZE = 65000000;

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
	 */
	public static final long DAY_IN_MILLISECONDS = 86400000;

	public static final int VISTA = 0;
	public static final int WINDOWS = 1;
	public static final int MAC = 2;
	public static final int LINUX = 3;
	public static final int OTHER = 4;

	/**
	 * Stays WINDOWS until start() replaces it from the os.name system property.
	 */
	public static int OS = WINDOWS;

	public static final String STATUS_LINE_CONTRIBUTION_ACTOR_COUNT = "actorcount";
	public static final String STATUS_LINE_CONTRIBUTION_MOVIE_COUNT = "moviecount";
	public static final String STATUS_LINE_CONTRIBUTION_DB_LOCATION = "dblocation";

	public static final int COMBO_HEIGHT_HINT = 12;
	public static int TEXT_AVERAGE_CHARACTER_WIDTH = 5;
	public static int TEXT_HEIGHT_HINT = 16;
	public static final int BUTTON_HEIGHT_HINT = 28;
	public static int BUTTON_WIDTH_EXTRA = 0;				// 0 for english, others + based on language
	/**
	 * Evaluated once, during class initialisation: 8 × 5 + 0 = 40. Later changes to
	 * TEXT_AVERAGE_CHARACTER_WIDTH or BUTTON_WIDTH_EXTRA, such as those made by setMessages, do
	 * not update it.
	 */
	public static int BUTTON_STANDARD_WIDTH = 8 * TEXT_AVERAGE_CHARACTER_WIDTH + BUTTON_WIDTH_EXTRA;


	public static final int SCROLL_INCREMENT = 16;

	public static final String IMDB_URL = "http://akas.imdb.com";
	public static String IMDB_BROWSER_URL = "http://www.imdb.com";

	public static final int PARSE_KEY_LENGTH = 26;

	public static final int IMAGE_TYPE_MOVIE_POSTER =			0;
	public static final int IMAGE_TYPE_ACTOR_PICTURE =			1;
	public static final int IMAGE_TYPE_MOVIE_USER_SELECTED =	2;
	public static final int IMAGE_TYPE_ACTOR_USER_SELECTED =	3;
	public static final int IMAGE_TYPE_MOVIE_POSTER_LARGE =		4;

	public static final int IMAGE_HEIGHT_REGULAR = 140;
	public static final int IMAGE_HEIGHT_LARGE = 400;
	public static final int IMAGE_HEIGHT_MAXIMUM = 1000;
	public static final double IMAGE_WIDTH_MAXIMUM = 714.2857142857143;



	public static final float IMAGE_CANVAS_WIDTH_RATIO		 		= 1.2f;

	// canvas width ratios for the movies view
	public static final float[] 	MOVIES_VIEW_IMAGE_CANVAS_WIDTH_RATIO	= {0, 1.6f, 1.7f, 1.8f, 1.8f, 1.7f, 1.7f, 1.7f, 1.7f, 1.6f};
	
	
	public static final int CAST_VIEW_IMAGE_HEIGHT_1 = 	140;
	public static final int CAST_VIEW_IMAGE_HEIGHT_2 = 	175;
	public static final int CAST_VIEW_IMAGE_HEIGHT_3 = 	215;
	public static final int CAST_VIEW_IMAGE_HEIGHT_4 = 	260;
	public static final int CAST_VIEW_IMAGE_HEIGHT_5 = 	317;
	public static final int CAST_VIEW_IMAGE_HEIGHT_6 = 	380;
	public static final int CAST_VIEW_IMAGE_HEIGHT_7 = 	450;
	public static final int CAST_VIEW_IMAGE_HEIGHT_8 = 	520;
	public static final int CAST_VIEW_IMAGE_HEIGHT_9 = 	600;
	public static final int CAST_VIEW_IMAGE_HEIGHT_10 =	690;
	/**
	 * Matches the ten CAST_VIEW_IMAGE_HEIGHT constants above.
	 */
	public static final int CAST_VIEW_HEIGHT_VALUES =   10;


	public static final int MOVIE_VIEW_IMAGE_HEIGHT_1 = 100;
	public static final int MOVIE_VIEW_IMAGE_HEIGHT_2 = 120;
	public static final int MOVIE_VIEW_IMAGE_HEIGHT_3 = 140;
	public static final int MOVIE_VIEW_IMAGE_HEIGHT_4 = 180;
	public static final int MOVIE_VIEW_IMAGE_HEIGHT_5 = 240;
	public static final int MOVIE_VIEW_IMAGE_HEIGHT_6 = 317;
	public static final int MOVIE_VIEW_IMAGE_HEIGHT_7 = 380;
	public static final int MOVIE_VIEW_IMAGE_HEIGHT_8 = 450;

	public static final int MOVIE_VIEW_IMAGE_TEXT_BREAK_1 = 13;
	public static final int MOVIE_VIEW_IMAGE_TEXT_BREAK_2 = 14;
	public static final int MOVIE_VIEW_IMAGE_TEXT_BREAK_3 = 16;
	public static final int MOVIE_VIEW_IMAGE_TEXT_BREAK_4 = 20;
	public static final int MOVIE_VIEW_IMAGE_TEXT_BREAK_5 = 24;
	public static final int MOVIE_VIEW_IMAGE_TEXT_BREAK_6 = 32;
	public static final int MOVIE_VIEW_IMAGE_TEXT_BREAK_7 = 40;
	public static final int MOVIE_VIEW_IMAGE_TEXT_BREAK_8 = 50;

	/**
	 * Matches the eight MOVIE_VIEW_IMAGE_HEIGHT constants and the eight text-break constants.
	 */
	public static final int MOVIES_VIEW_HEIGHT_VALUES = 8;

	public static final boolean DEBUG_MODE = false; 

	public static final boolean SHOW_PICS = true;

	public static final String USER_AGENT = "Mozilla/7.0";

	public static final String REG_K101 = "ca.mm.actv101";

	public static final String REG_PATH = "SOFTWARE\\Multimedia\\mmp";
	public static final String REG_PRE_K101 = "ca.mm.actv.pre101";
	public static final String REG_PRE_TRANSFER_K101 = "ca.mm.pretran101";
	public static final String REG_PRE_TRANSFER_K101_DATE = "ca.mm.pretran101date";
	public static final String REG_TRANSFER_K101 = "ca.mm.tran101";
	public static final String REG_TRANSFER_K101_DATE = "ca.mm.tran101date";

	public static final String SKIP_MOVIE = "skipMovie";

	public static boolean trxpd = false;

	public static boolean IS_APACHE_SERVER = false;

	public static final String USER_DIR = System.getProperty("user.dir");

	/**
	 * Null until the constructor fills it and SAMPLE_DB_LOCATION from the working directory.
	 */
	public static String EMPTY_DB_LOCATION = null;

	public static String SAMPLE_DB_LOCATION = null;

	/**
	 * Stays null unless start() takes a Windows branch; APACHE_ROOT likewise stays empty on Mac
	 * and Linux.
	 */
	public static String SETUP_FILE = null;

	public static String APACHE_ROOT = "";
	public static String SYSTEM_DRIVE = "";

	/**
	 * Set only by setMessages(String), and true only for "en".
	 */
	public static boolean IS_ENGLISH;

	public Rectangle SCREEN_SIZE;

	public static final Locale[] LANGUAGES = {new Locale("en", "US"),
		new Locale("fr", "FR"),
		new Locale("de", "DE"),
		new Locale("it", "IT"),
		new Locale("es", "ES"),
		new Locale("pt", "BR")};

	public static HashMap<String, String> IMDB_SITES = new HashMap<String, String>();

	/**
	 * Fills the shared static map on each call, keyed by the language codes of LANGUAGES ("en",
	 * "fr", "de", "it", "es", "pt"). Repeated calls overwrite the same six keys, and the caller
	 * receives the shared map itself.
	 */
	public static HashMap<String, String> getIMDbSites()
	{
		IMDB_SITES.put(LANGUAGES[0].getLanguage(), "www.imdb.com");
		IMDB_SITES.put(LANGUAGES[1].getLanguage(), "www.imdb.fr");
		IMDB_SITES.put(LANGUAGES[2].getLanguage(), "www.imdb.de");
		IMDB_SITES.put(LANGUAGES[3].getLanguage(), "www.imdb.it");
		IMDB_SITES.put(LANGUAGES[4].getLanguage(), "www.imdb.es");
		IMDB_SITES.put(LANGUAGES[5].getLanguage(), "www.imdb.pt");
		return IMDB_SITES;
	 }

	/**
	 * Display names are computed once, at class initialisation, in whatever default locale is
	 * current then. A later Locale.setDefault in setMessages does not re-translate them.
	 */
	public final static String[] LANGUAGE_NAMES = {        new Locale("en", "US").getDisplayLanguage(Locale.getDefault()),
		new Locale("fr", "FR").getDisplayLanguage(Locale.getDefault()),
		new Locale("de", "DE").getDisplayLanguage(Locale.getDefault()),
		new Locale("it", "IT").getDisplayLanguage(Locale.getDefault()),
		new Locale("es", "ES").getDisplayLanguage(Locale.getDefault())
	};

	private String operatingSystem;
	private String defaultDbFolder;
	private PreferenceChgListener preferenceChgListener;
	/**
	 * Null until getMessages loads it or either setMessages overload assigns it.
	 */
	private static ResourceBundle messages;
	private static ResourceBundle messagesEnglish;

	/**
	 * Filled in start(); it falls back to "C:" when the environment gives nothing.
	 */
	public static String HOME_DRIVE;

	public String getDefaultDbFolder() {
		return defaultDbFolder;
	}


	public static ResourceBundle getMessages() {
		// Loads lazily from the "language" preference. This requires a live Activator, since
		// getActivator returns null before construction and after stop.
		if (messages == null) {
			IPreferenceStore ips = Activator.getActivator().getPreferenceStore();
			Activator.setMessages(ips.getString("language"));
		}
		return messages;
	}

	public static ResourceBundle getMessagesEnglish() { // ensures no empty messages due to missing translation resource
		// Loaded once and cached, independent of the user's language preference.
		if (messagesEnglish == null) {
			messagesEnglish = ResourceBundle.getBundle("moviemanager.Messages", new Locale("en", "US"));
		}
		return messagesEnglish;
	}

	public static String getMessage(String messageKey) { // falls back to the English bundle
		String value = "";
		// Any failure in the current bundle, such as a key missing from a translation, is logged
		// and the English bundle is tried. If that also fails the result is "", so callers never
		// get null or an exception.
		try {
			value = getMessages().getString(messageKey);
		} catch (Exception e) {
			GuiUtils.logError(e);
			try {
				value = getMessagesEnglish().getString(messageKey);
			}  catch (Exception e2) {
				value = "";
			}
		}
		return value;
	}


	public static void setMessages(ResourceBundle messages) {
		Activator.messages = messages;
	}


	/**
	 * 
	 * @param language The 2-letter language code.
	 */
	public static void setMessages(String language)
	{
		// Maps the language to a country and an extra button width, e.g. "de" gives Locale de_DE
		// and 12. An unknown code such as "xx" keeps country "US", leaves IS_ENGLISH false and
		// leaves BUTTON_WIDTH_EXTRA unchanged, giving Locale xx_US.
		String country = "US";
		IS_ENGLISH = false;

		if(language.equals("en")) {
			IS_ENGLISH = true;
			country = "US";
			BUTTON_WIDTH_EXTRA = 0;
		}
		else if(language.equals("de")) {
			country = "DE";
			BUTTON_WIDTH_EXTRA = 12;
		}
		else if(language.equals("es")) {
			country = "ES";
			BUTTON_WIDTH_EXTRA = 5;
		}
		else if(language.equals("fr")) {
			country = "FR";
			BUTTON_WIDTH_EXTRA = 7;
		}
		else if(language.equals("pt")) {
			country = "BR";
			BUTTON_WIDTH_EXTRA = 5;
		}
		else if(language.equals("it")) {
			country = "IT";
			BUTTON_WIDTH_EXTRA = 8;
		}

		// The JVM default locale changes too, which affects getColon and any later
		// locale-sensitive formatting.
		Locale currentLocale = new Locale(language, country);
		Locale.setDefault(currentLocale);
		try {
			messages = ResourceBundle.getBundle("moviemanager.Messages", currentLocale);
		}
		catch (Exception e){
			//revert to english and log the error
			IPreferenceStore ips = Activator.getActivator().getPreferenceStore();
			ips.setValue("language", "en");
			currentLocale = new Locale("en", "US");
			Locale.setDefault(currentLocale);
			messages = ResourceBundle.getBundle("moviemanager.Messages", currentLocale);
			GuiUtils.logError("***** MISSING RESOURCE BUNDLE FOR : "+language, e);
		}
	}

	private static boolean tvtd = false;

	/**
	 * Plain static flag, false until set here.
	 */
	public static void setTvtd(boolean tvtd) {
		Activator.tvtd = tvtd;
	}

	public static boolean isTvtd() {
		return tvtd;

	}



	public String getOperatingSystem() {
		return operatingSystem;
	}

	/**
	 * The constructor
	 */
	public Activator() {
		// Both sample database paths are rooted at the working directory captured in USER_DIR.
		// Registering the instance here lets getActivator work before start() runs.
		EMPTY_DB_LOCATION = USER_DIR + FILE_SEPARATOR + "MovieManagerEmptyDb";
		SAMPLE_DB_LOCATION = USER_DIR + FILE_SEPARATOR + "MovieManagerSampleDb";
		activator = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		activator = this;
		// Platform log entries are passed to LogListener from here on.
		Platform.addLogListener(new LogListener());
		ILog log = getLog();
		log.log(new Status(Status.INFO,"org.eclipse.ui",Status.OK,"Platform Instance Location : " + Platform.getInstanceLocation().getURL().toString(), null));

		HOME_DRIVE= System.getenv("HOMEDRIVE");
		// HOME_DRIVE ends up holding the SystemDrive value, which is the one printed and checked
		// below.
		HOME_DRIVE= System.getenv("SystemDrive");
		SYSTEM_DRIVE = System.getenv("SystemDrive");

		System.out.println("HOMEDRIVE = " + HOME_DRIVE);
		System.out.println("SYSTEM_DRIVE = " + SYSTEM_DRIVE);
		System.out.println("OS NAME = " + System.getProperty("os.name"));
		// A null or empty value becomes "C:". SYSTEM_DRIVE gets no such default.
		if (HOME_DRIVE==null || HOME_DRIVE.length()==0) {
			GuiUtils.logError(new Exception("ERROR GETTING... homeDrive = System.getenv(\"HOMEDRIVE\");"));
			HOME_DRIVE = "C:";
		}


		operatingSystem = System.getProperty("os.name");


		// Matches substrings of the lower-cased os.name in order. For example, "Windows 10" and
		// "Windows XP" both contain a tested substring, so every name containing "windows" ends as
		// VISTA. "Mac OS X" gives MAC, "Linux" gives LINUX, and anything else gives OTHER.
		if (operatingSystem.toLowerCase().indexOf("windows 7") > -1) {
			OS = VISTA;
		}
		else if (operatingSystem.toLowerCase().indexOf("vista") > -1) {
			OS = VISTA;
		}
		else if (operatingSystem.toLowerCase().indexOf("windows 8") > -1) {
			OS = VISTA;
		}
		else if (operatingSystem.toLowerCase().indexOf("windows 9") > -1) {
			OS = VISTA;
		}
		else if (operatingSystem.toLowerCase().indexOf("windows 10") > -1) {
			OS = VISTA;
		}
		else if (operatingSystem.toLowerCase().indexOf("windows 11") > -1) {
			OS = VISTA;
		} 
		else if (operatingSystem.toLowerCase().indexOf("windows") > -1) {
			OS = VISTA;
		}
		else if (operatingSystem.toLowerCase().indexOf("mac") > -1) {
			OS = MAC;
		}
		else if (operatingSystem.toLowerCase().indexOf("linux") > -1) {
			OS = LINUX;
		}
		else {
			OS = OTHER;
		}

		// For example, SYSTEM_DRIVE "C:" with separator "\" gives defaultDbFolder
		// "C:\Users\Public". MAC and LINUX set defaultDbFolder to the user's home, leave SETUP_FILE null and
		// APACHE_ROOT empty. OTHER ends the process with status 0.
		switch (OS) {
		case VISTA:
			defaultDbFolder=SYSTEM_DRIVE+ FILE_SEPARATOR +"Users"+ FILE_SEPARATOR +"Public";
			SETUP_FILE = SYSTEM_DRIVE+ FILE_SEPARATOR +"Users"+ FILE_SEPARATOR +"Public"+ FILE_SEPARATOR +"MovieManagerSetup.exe";
			APACHE_ROOT = SYSTEM_DRIVE+ FILE_SEPARATOR +"Users"+ FILE_SEPARATOR +"Public"+ FILE_SEPARATOR + "Documents"+ FILE_SEPARATOR + "Apache";
			break;
		case WINDOWS:
			defaultDbFolder=SYSTEM_DRIVE+ FILE_SEPARATOR +"Documents and Settings"+ FILE_SEPARATOR +"All Users"+ FILE_SEPARATOR +"Application Data";
			SETUP_FILE = SYSTEM_DRIVE+ FILE_SEPARATOR +"Documents and Settings"+ FILE_SEPARATOR +"All Users"+ FILE_SEPARATOR +"Downloads"+ FILE_SEPARATOR +"MovieManagerSetup.exe";
			APACHE_ROOT = SYSTEM_DRIVE+ FILE_SEPARATOR +"Documents and Settings"+ FILE_SEPARATOR +"All Users"+ FILE_SEPARATOR + "Documents"+ FILE_SEPARATOR + "Apache";
			break;

		case MAC:
			defaultDbFolder=System.getProperty("user.home");
			break;

		case LINUX:
			defaultDbFolder=System.getProperty("user.home");
			break;

		case OTHER:
			System.out.println("INVALID OPERATING SYSTEM....SHUTING DOWN");
			System.exit(0);
			break;

		default:
			break;
		}


		// Created last, once start() has finished deriving the paths; its constructor registers
		// itself with this plug-in's preference store.
		preferenceChgListener = new PreferenceChgListener();

	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so static lookups return null during and after shutdown.
		activator = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return activator;
	}

	public static Activator getActivator() {
		return activator;
	}

	public static String getColon () {
		// Returns ":" only when the default locale's language is English; other languages get "".
		// This follows whatever setMessages last set as the default.
		return Locale.getDefault().getLanguage().equals("en") ? ":" : "";
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Reacts to three preference keys: an IMDb domain change updates IMDB_BROWSER_URL; a port
	 * change is passed to ConfFileHandler; a language change rewrites the ini and restarts. Other
	 * keys are ignored.
	 */
	public class PreferenceChgListener implements IPropertyChangeListener{
		public PreferenceChgListener(){
			IPreferenceStore ips  =Activator.getActivator().getPreferenceStore();
			ips.addPropertyChangeListener(this);
		}
		public void propertyChange(PropertyChangeEvent event) {
			IPreferenceStore ips  =Activator.getActivator().getPreferenceStore();
			if (event.getProperty().equals("imdbDomain")){
				IMDB_BROWSER_URL = ips.getString("imdbDomain");
			} 
			else if (event.getProperty().equals("htmlPublishApachePort")){
				ConfFileHandler.updateServerPort(ips.getInt("htmlPublishApachePort"));
			} 
			else if (event.getProperty().equals("language")){
				Activator.writeIniFile(ips.getString("language"));
				// The workbench restarts so that the launcher picks up the -nl value just written.
				PlatformUI.getWorkbench().restart();
			}
		}
	}

	public static void writeIniFile(String language)  {


		// A missing ini file is only logged. FileWriter then creates it, so the write still
		// proceeds.
		String filePath = System.getProperty("user.dir")+ Activator.FILE_SEPARATOR +"MovieManager.ini";
		File file = new File(filePath);
		if(!file.exists()) {
			GuiUtils.logError(filePath,new RuntimeException(filePath + " is missing."));
		}


		FileWriter fw = null;
		try {

			// Opened with append false, so the whole file is replaced.
			fw= new FileWriter(file, false);
			String sep = System.getProperty("line.separator");
			// For "pt" this writes "pt_BR" after "-nl", then "-data", "@user.home" plus separator
			// plus "MovieManager", "-vmargs" and "-Xmx128m". Each value goes on its own line, and
			// write errors are logged, not thrown.
			String locale =  language+"_"+getCountry(language);
			fw.write("-nl");
			fw.write(sep);
			fw.write(locale);
			fw.write(sep);
			fw.write("-data");
			fw.write(sep);
			fw.write("@user.home"+FILE_SEPARATOR+"MovieManager");
			fw.write(sep);
			fw.write("-vmargs");
			fw.write(sep);
			fw.write("-Xmx128m");
			fw.write(sep);
			fw.close();

		} catch (FileNotFoundException e) {
			GuiUtils.logError(filePath, e);
		} catch (IOException e) {
			GuiUtils.logError(filePath, e);

		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					GuiUtils.logError(filePath, e);
				}
			}
		}
	}

	/**
	 * Assumes language values are the ones in this class.
	 * @param language
	 * @return country code
	 */
	public static String getCountry(String language) {
		// Uses the same mapping as setMessages(String); any other code gives "US". A null language
		// throws NullPointerException.
		if(language.equals("en")) return "US";
		else if(language.equals("de")) return "DE";
		else if(language.equals("es")) return "ES";
		else if(language.equals("fr")) return "FR";
		else if(language.equals("pt")) return "BR";
		else if(language.equals("it")) return "IT";
		else return "US";
	}
}
