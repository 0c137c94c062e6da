package app.dialog;

import androidx.core.content.FileProvider;
import java.lang.reflect.Field;
import java.util.Map;
import no.soldetec.norgeskart.TileWork;
import org.junit.After;
import org.junit.Before;

/**
 * Tests whose files the app hands on through its FileProvider. The FileProvider keeps the first test's files
 * directory for the whole run; each test has its own, so its roots are forgotten before and after each test.
 */
public abstract class FileRootsTest {

  @After
  public void settleTiles() throws Exception {
    TileWork.settle();
    forgetFileRoots();
  }

  @Before
  public void forgetFileRoots() throws Exception {
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }
}
