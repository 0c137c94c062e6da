/*
 * Declares WeatherForm as a final Form subclass adding no members.
 */
package forms;

import no.soldetec.data.model.metadata.Form;

public final class WeatherForm extends Form {
}
