package unnamed;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.module.AppGlideModule;

import java.util.Set;

/**
 * getRequestManagerFactory returns no factory by default. Subclasses must supply the component types.
 */
abstract class ComponentRegistry extends AppGlideModule
{
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory()
  {
    return null;
  }
  
  abstract Set<Class<?>> getComponentTypes();
}
