package cz.mineza.zk.help;

/**
 * Interface to support interaction with translation system.
 * Every component which is translatable should implements this interface.
 */
public interface DLI18n {

	/**
	 * Set help ID
	 * @param helpId ID in HelpTextService (window ID)
	 */
	public void setHelpId(String helpId);

	/**
	 * Get help ID
	 * @return ID in HelpTextService
	 */
	public String getHelpId();

	/**
	 * Set help text for specified helpId
	 * @param helpId ID in HelpTextService
	 */
	public void getHelpText(String helpId);

	/**
	 * Return help text for actual component
	 */
	public String getHelpText();

	/**
	 * Set language ID for translation
	 * @param languageId ID in LanguageResolver
	 */
	public void setLanguageId(String languageId);

	/**
	 * Get language id from LanguageResolver
	 * @return ID in LanguageResolver
	 */
	public String getLanguageId();
}
