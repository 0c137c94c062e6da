package no.soldetec.data.source.adaptive;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Data responses from Adaptive server REST API calls.
 * This class is specifically made for the Adaptive server REST API json response.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdaptiveResponse
{

  public AdaptiveResponseContent content;

  public AdaptiveResponseContent getD()
  {
    return content;
  }

  public void setD(AdaptiveResponseContent content)
  {
    this.content = content;
  }

}
