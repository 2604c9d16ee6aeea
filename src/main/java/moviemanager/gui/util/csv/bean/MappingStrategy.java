package moviemanager.gui.util.csv.bean;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;

import au.com.bytecode.opencsv.CSVReader;

/**
 * Maps CSV column positions to bean properties. An implementation that builds its column lookup in
 * captureHeader needs that call before findDescriptor. Callers must handle null from
 * findDescriptor for columns with no property.
 */
public interface MappingStrategy {
	
	/**
	 * Called by the {@link CsvToBean} class to find the correct {@link PropertyDescriptor} for
	 * the position of the value being processed.
	 * If the property cannot be found or created, this method should return null.
	 * @param col The column being processed.
	 * @return The property descriptor for the property and type indicated by the
	 * column position.  If there is no descriptor, then this method should
	 * return null.
	 * @throws IntrospectionException If there is a problem generating descriptor information.
	 */
	public PropertyDescriptor findDescriptor(int col) throws IntrospectionException;

	/**
	 * Creates a new instance of the bean class represented by this
	 * MappingStrategy.
	 * 
	 * @return A new instance of the bean class represented by this
	 *         MappingStrategy.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public Object createBean() throws InstantiationException, IllegalAccessException;

	/**
	 * Called by the {@link CsvToBean} class to capture the header for the file so a lookup can be
	 * created.
	 */
	public void captureHeader(CSVReader reader) throws IOException;
}
