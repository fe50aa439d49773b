package unnamed;

import java.util.Set;

/**
 * createOptions returns no factory by default. Subclasses must supply the component types.
 */
abstract class ComponentRegistry extends ImageModule
{
  ManagerRetriever.ManagerFactory createOptions()
  {
    return null;
  }
  
  abstract Set<Class<?>> getComponentTypes();
}
