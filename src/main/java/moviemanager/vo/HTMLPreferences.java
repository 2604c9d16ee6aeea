/*
 * Holds the HTML export settings: the output folder path and the included categories. Both are
 * stored as given and returned without defaults, so either may be null.
 */
package moviemanager.vo;

import java.util.Collection;

public class HTMLPreferences
{
	private String htmlOutputFolder;
	private Collection<?> includedCategories;

	public String getHtmlOutputFolder()
	{
		return this.htmlOutputFolder;
	}

	public void setHtmlOutputFolder(String htmlOutputFolder)
	{
		this.htmlOutputFolder = htmlOutputFolder;
	}

	public Collection<?> getIncludedCategories()
	{
		return this.includedCategories;
	}

	public void setIncludedCategories(Collection<?> includedCategories)
	{
		this.includedCategories = includedCategories;
	}
}
