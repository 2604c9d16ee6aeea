/*
 * Builds the preference page that chooses the interface language and the IMDb web site to use,
 * each from a combo box. Each list is a two-column table that pairs a name produced by
 * java.util.Locale with a code or host name. The two combo editors are registered under the keys
 * language and imdbDomain in the plugin preference store, which the constructor assigns before the
 * page contents are built.
 */
package moviemanager.gui.preferences;

import java.util.Locale;

import moviemanager.Activator;
import moviemanager.resource.SWTResourceManager;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LanguagePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public LanguagePreferencePage() {
		super(FieldEditorPreferencePage.GRID);

		setPreferenceStore(Activator.getDefault().getPreferenceStore());		
	}

	@Override
	public void createFieldEditors() {

	    GridData gridData1 = new GridData ();
	    gridData1.horizontalSpan = 3;
		Label label1 = new Label(getFieldEditorParent(), SWT.NONE);
	    label1.setText(Activator.getMessage("msg_LanguagePreferences") + Activator.getColon());
	    label1.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
	    label1.setLayoutData(gridData1);
 
		// The names are rendered in the JVM default locale when the page is built, not in the
		// language chosen here; for example, with an English default locale the de row reads
		// German and the fr row reads French.
		String[][] languages = new String[][] { {new Locale("en","US").getDisplayLanguage(Locale.getDefault()),"en"},
				                                {new Locale("fr","FR").getDisplayLanguage(Locale.getDefault()),"fr"},
				                                {new Locale("de","DE").getDisplayLanguage(Locale.getDefault()),"de"},
				                                {new Locale("it","IT").getDisplayLanguage(Locale.getDefault()),"it"},
				                                {new Locale("es","ES").getDisplayLanguage(Locale.getDefault()),"es"}
		                                      };
		MyComboFieldEditor myComboFieldEditor3 = new MyComboFieldEditor("language",Activator.getMessage("msg_Language") + Activator.getColon(),languages,getFieldEditorParent());
		addField(myComboFieldEditor3);
		
		// Each row pairs a country name with an IMDb host name; with an English default locale the
		// en_GB row reads United Kingdom and the pt_PT row reads Portugal.
		String[][] countries = new String[][] { {new Locale("en","US").getDisplayCountry(Locale.getDefault()),"www.imdb.com"},
                                                {new Locale("en","GB").getDisplayCountry(Locale.getDefault()),"www.uk.imdb.com"},
		                                        {new Locale("de","DE").getDisplayCountry(Locale.getDefault()),"www.imdb.de"},
		                                        {new Locale("it","IT").getDisplayCountry(Locale.getDefault()),"www.imdb.it"},
		                                        {new Locale("es","ES").getDisplayCountry(Locale.getDefault()),"www.imdb.es"},
		                                        {new Locale("fr","FR").getDisplayCountry(Locale.getDefault()),"www.imdb.fr"},
		                                        {new Locale("pt","PT").getDisplayCountry(Locale.getDefault()),"www.imdb.pt"}
							 	                        };
		MyComboFieldEditor myComboFieldEditor4 = new MyComboFieldEditor("imdbDomain",Activator.getMessage("msg_GotoIMDbWebSiteCountry") + Activator.getColon(),countries,getFieldEditorParent());
		addField(myComboFieldEditor4);
	}

    /**
     * Required by IWorkbenchPreferencePage; the store is already set in the constructor, so there
     * is nothing to do here.
     */
    public void init(IWorkbench workbench) {
    }

}
