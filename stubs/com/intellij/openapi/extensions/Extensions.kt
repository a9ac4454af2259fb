/*
 * Stand-in for the host IDE platform's plug-in loading: reads META-INF/plugin.xml and creates
 * registered classes by reflection (private constructors too, with the project when they take it).
 */
package com.intellij.openapi.extensions

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

object PluginXml {
  private val root: Element by lazy {
    // Reads only the first plugin.xml found on the class path, while the platform reads every
    // plugin's descriptor.
    val stream = PluginXml::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml") ?: error("No META-INF/plugin.xml")
    stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
  }

  private fun children(parent: Element, tag: String? = null): List<Element> =
    (0 until parent.childNodes.length).map { parent.childNodes.item(it) }.filterIsInstance<Element>()
      .filter { tag == null || it.tagName == tag }

  fun extensionElements(epName: String): List<Element> =
    children(root, "extensions").flatMap { ext ->
      val ns = ext.getAttribute("defaultExtensionNs")
      children(ext).filter { "$ns.${it.tagName}" == epName }
    }

  val actions: Map<String, String> by lazy {
    children(root, "actions").flatMap { children(it, "action") }.associate { it.getAttribute("id") to it.getAttribute("class") }
  }

  fun <T> create(cls: Class<T>, project: Project?): T {
    val withProject = cls.declaredConstructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Project::class.java)) }
    val ctor = withProject ?: cls.getDeclaredConstructor()
    ctor.isAccessible = true
    return cls.cast(if (withProject != null) ctor.newInstance(project) else ctor.newInstance())
  }

  fun create(className: String, project: Project? = null): Any = create(Class.forName(className), project)

  fun createTaking(epName: String, vararg args: Any): List<Any> = extensionElements(epName).mapNotNull { element ->
    Class.forName(element.getAttribute("implementation")).declaredConstructors
      .firstOrNull { it.parameterCount == args.size && it.parameterTypes.zip(args).all { (type, arg) -> type.isInstance(arg) } }
      ?.apply { isAccessible = true }?.newInstance(*args)
  }
}

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = cache.getOrPut(name) {
      // Elements with implementationClass give that class itself here, while the platform gives a
      // bean such as LanguageExtensionPoint that carries attributes like language.
      PluginXml.extensionElements(name).map { PluginXml.create(it.getAttribute("implementation").ifEmpty { it.getAttribute("implementationClass") }) }
    } as List<T>

  companion object {
    private val cache = ConcurrentHashMap<String, List<Any>>()
    fun <T : Any> create(name: String) = ExtensionPointName<T>(name)
  }
}
