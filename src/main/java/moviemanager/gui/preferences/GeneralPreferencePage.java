/*
 * Builds the general preferences page from JFace field editors bound to the application's
 * preference store. createFieldEditors creates every control in order on the field-editor parent,
 * so headings and blank spacer labels land in the grid between the editors where they are created.
 * Each editor loads and saves its own preference key, covering the recent-database count, update
 * checking, list contents, title-sort word removal, one user-defined field, proxy settings and
 * image sizes.
 */
package moviemanager.gui.preferences;

import moviemanager.Activator;
import moviemanager.resource.SWTResourceManager;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public GeneralPreferencePage() {
		// GRID style lays all editors' controls into one shared grid; the store is set here so the
		// editors added later load and save their values against the application's store.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	public void createFieldEditors() {
		
		GridData data;
		Label label;
		
		data = new GridData();
		// A fresh GridData spanning three columns puts the heading on a row of its own instead of
		// sharing a cell with an editor's controls.
		data.horizontalSpan = 3;
		
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText(Activator.getMessage("msg_GeneralPreferences")+Activator.getColon());
		label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
		label.setLayoutData(data);
				
		MyIntegerFieldEditor recentDBCount = new MyIntegerFieldEditor("recentDbLocationCount", Activator.getMessage("msg_Filemenurecentlyuseddatabasecount")+Activator.getColon(), getFieldEditorParent(), 3);
		// The count is limited to 1 through 99 and a blank entry is refused, so the saved value is
		// never empty.
		recentDBCount.setValidRange(1, 99);
		recentDBCount.setEmptyStringAllowed(false);
		addField(recentDBCount);

		// Each BooleanFieldEditor saves true or false under its key, and keys are stored exactly
		// as spelled, such as moviesViewShowClidren, so anything reading the store must use the
		// identical string.
		addField(new BooleanFieldEditor("checkForUpdates", Activator.getMessage("msg_Checkforupdatesonstartup"), getFieldEditorParent()));
			
		addField(new BooleanFieldEditor("moviesViewShowClidren", Activator.getMessage("msg_ShowSplitFileChildreninMovielists"), getFieldEditorParent()));
							
		addField(new BooleanFieldEditor("moviesViewShowEpisodes", Activator.getMessage("msg_ShowEpisodesinMovielists"), getFieldEditorParent()));
		
		data = new GridData();
		data.horizontalSpan = 3;
		
		// An empty label spanning three columns gives a blank row between sections.
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText("");
		label.setLayoutData(data);
				
		data = new GridData();
		data.horizontalSpan = 3;
		
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText(Activator.getMessage("msg_RemoveWordsFromStartOfTitlesWhenSorting")+Activator.getColon());
		label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
		label.setLayoutData(data);
		
		// These two switches choose separately whether the word list below applies when sorting
		// the HTML output and when sorting the views.
		addField(new BooleanFieldEditor("generalRemoveWordsInSortForHTML", Activator.getMessage("msg_RemoveWordsFromStartOfTitlesWhenSortingHTML"), getFieldEditorParent()));
			
		addField(new BooleanFieldEditor("generalRemoveWordsInSortForViews", Activator.getMessage("msg_RemoveWordsFromStartOfTitlesWhenSortingViews"), getFieldEditorParent()));

		// The words themselves are kept as one value under generalRemoveWordsInSort.
		UserDefinedFieldEditor generalRemoveWordsInSort = new UserDefinedFieldEditor("generalRemoveWordsInSort", Activator.getMessage("msg_ListOfWordsToRemoveWhenSorting")+Activator.getColon(), getFieldEditorParent());		 
		addField(generalRemoveWordsInSort);
		
		data = new GridData();
		data.horizontalSpan = 3;
		
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText("");
		label.setLayoutData(data);
		
		// user defined fields
		data = new GridData();
		data.horizontalSpan = 3;
		
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText(Activator.getMessage("msg_UserDefinedField")+Activator.getColon());
		label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
		label.setLayoutData(data);
		
		UserDefinedFieldEditor userDefined1Editor = new UserDefinedFieldEditor("userDefined1Label", Activator.getMessage("msg_UserDefinedFieldName")+Activator.getColon(), getFieldEditorParent());		 
		addField(userDefined1Editor);

		// Stored next to userDefined1Label; together they give the user-defined field a name and
		// mark whether its values are numeric.
		addField(new BooleanFieldEditor("userDefined1IsNumeric", Activator.getMessage("msg_UserDefinedFieldIsNumeric"), getFieldEditorParent()));
		
		data = new GridData();
		data.horizontalSpan = 3;
		
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText("");
		label.setLayoutData(data);
		
		// proxy settings
		data = new GridData();
		data.horizontalSpan = 3;
		
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText(Activator.getMessage("msg_ProxyServer(onlyrequiredwhenbehindacompanyfirewall)")+Activator.getColon());
		label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
		label.setLayoutData(data);
				
		addField(new StringFieldEditor("proxyServer", Activator.getMessage("msg_ProxyServerName")+Activator.getColon(), getFieldEditorParent()));
		
		MyIntegerFieldEditor proxyPort = new MyIntegerFieldEditor("proxyPort", Activator.getMessage("msg_ProxyServerPort")+Activator.getColon(), getFieldEditorParent(), 6);
		// The port accepts 0 to 65535, the full TCP port range, and unlike the recent-database
		// count it may be left blank.
		proxyPort.setValidRange(0, 65535);
		proxyPort.setEmptyStringAllowed(true);
		addField(proxyPort);

		data = new GridData();
		data.horizontalSpan = 3;
		
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText("");
		label.setLayoutData(data);
		
		// applies to movies view & cast view display
		// stored values are 1-n in the order low-high
		data = new GridData();
		data.horizontalSpan = 3;
		
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText(Activator.getMessage("msg_ImageSizes")+Activator.getColon());
		label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
		label.setLayoutData(data);
						
		// Each row pairs the shown text with the stored value, so picking the third row saves "3",
		// not 215. The number is per view: "3" means 215 pixels here but 140 pixels in the movies
		// list combo below, so code reading each key must use its own table.
		MyComboFieldEditor castViewImageSize = new MyComboFieldEditor("castViewImageSize", Activator.getMessage("msg_CastView-ImageSize")+Activator.getColon(),
				new String[][] { { "140 " + Activator.getMessage("msg_pixelshigh"), "1" },
								 { "175 " + Activator.getMessage("msg_pixelshigh"), "2" },
								 { "215 " + Activator.getMessage("msg_pixelshigh"), "3" },
								 { "260 " + Activator.getMessage("msg_pixelshigh"), "4" },
								 { "317 " + Activator.getMessage("msg_pixelshigh"), "5" },
								 { "380 " + Activator.getMessage("msg_pixelshigh"), "6" },
								 { "450 " + Activator.getMessage("msg_pixelshigh"), "7" }, 
								 { "520 " + Activator.getMessage("msg_pixelshigh"), "8" },
								 { "600 " + Activator.getMessage("msg_pixelshigh"), "9" },
								 { "690 " + Activator.getMessage("msg_pixelshigh"), "10" } },
				getFieldEditorParent());
		addField(castViewImageSize);
		
		MyComboFieldEditor moviesViewImageSize = new MyComboFieldEditor("moviesViewImageSize", Activator.getMessage("msg_MoviesListView-ImageSize")+Activator.getColon(),
				new String[][] { { "100 " + Activator.getMessage("msg_pixelshigh"), "1" },
								 { "120 " + Activator.getMessage("msg_pixelshigh"), "2" },
								 { "140 " + Activator.getMessage("msg_pixelshigh"), "3" },
								 { "180 " + Activator.getMessage("msg_pixelshigh"), "4" },
								 { "240 " + Activator.getMessage("msg_pixelshigh"), "5" },
								 { "317 " + Activator.getMessage("msg_pixelshigh"), "6" },
								 { "380 " + Activator.getMessage("msg_pixelshigh"), "7" }, 
								 { "450 " + Activator.getMessage("msg_pixelshigh"), "8" }},
				getFieldEditorParent());
		addField(moviesViewImageSize);
		
		data = new GridData();
		data.horizontalSpan = 3;
		
		// A trailing blank row leaves space beneath the last combo.
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText("");
		label.setLayoutData(data);
	}
	
	/**
	 * Nothing to prepare from the workbench, since the store is already set in the constructor.
	 */
	public void init(IWorkbench workbench) { }
}
