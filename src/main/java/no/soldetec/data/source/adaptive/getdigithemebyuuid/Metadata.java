package no.soldetec.data.source.adaptive.getdigithemebyuuid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The metadata object of a theme definition. Nothing of it is read, so its keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Metadata {
}
