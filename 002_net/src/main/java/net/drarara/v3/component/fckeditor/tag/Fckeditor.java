/*
 * Renders an FCKeditor instance from a FreeMarker directive as a hidden input, which holds the
 * value, followed by an iframe that loads the editor page. The instanceName parameter must be
 * present and non-blank, and contextPath must be present. The basePath, width, height and
 * toolbarSet parameters each override a default that is read from PropertiesLoader.
 */
package net.drarara.v3.component.fckeditor.tag;

import freemarker.core.Environment;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import net.fckeditor.handlers.PropertiesLoader;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.util.HtmlUtils;

public class Fckeditor implements TemplateDirectiveModel {
	/**
	 * These defaults are read once, when the class loads, and are then shared by every call.
	 */
	private static String path = PropertiesLoader.getEditorBasePath();
	private static String toolbarSet = PropertiesLoader.getEditorToolbarSet();
	private static String width = PropertiesLoader.getEditorWidth();
	private static String height = PropertiesLoader.getEditorHeight();

	public void execute(Environment env, Map params, TemplateModel[] model, TemplateDirectiveBody directiveBody)
			throws TemplateException, IOException {
		SimpleScalar instanceName = (SimpleScalar) params.get("instanceName");
		if (instanceName == null) {
			throw new TemplateException("参数'instanceName'必须存在", env);
		}
		String inputId = instanceName.getAsString();
		if (StringUtils.isBlank(inputId)) {
			throw new TemplateException("参数'instanceName'不能为空！", env);
		}

		SimpleScalar contextPath = (SimpleScalar) params.get("contextPath");
		if (contextPath == null) {
			throw new TemplateException("参数'contextPath'必须存在", env);
		}

		// inputName supplies only the hidden field's name attribute. instanceName supplies its id,
		// the iframe id prefix and the InstanceName query value.
		SimpleScalar inputName = (SimpleScalar) params.get("inputName");
		if (inputName == null) {
			inputName = instanceName;
		}
		// per-call values, defaulting to the configured ones
		String editorPath = path;
		String editorWidth = width;
		String editorHeight = height;
		String editorToolbarSet = toolbarSet;
		SimpleScalar basePath = (SimpleScalar) params.get("basePath");
		if (basePath != null) {
			editorPath = basePath.getAsString();
		}
		SimpleScalar baseWidth = (SimpleScalar) params.get("width");
		if (baseWidth != null) {
			editorWidth = baseWidth.getAsString();
		}
		SimpleScalar baseHeight = (SimpleScalar) params.get("height");
		if (baseHeight != null) {
			editorHeight = baseHeight.getAsString();
		}
		SimpleScalar baseToolbarSet = (SimpleScalar) params.get("toolbarSet");
		if (baseToolbarSet != null){
			editorToolbarSet = baseToolbarSet.getAsString();
		}
		SimpleScalar value = (SimpleScalar) params.get("value");
		// value 防止xss注入，隐藏域转义，编辑器值不转义
		String valueHtml = "";
		if (value!=null) {
			// Only the hidden field's value is HTML-escaped, e.g. "<b>" becomes "&lt;b&gt;"; the
			// editor loads it back from that field. A missing value gives an empty field.
			valueHtml = HtmlUtils.htmlEscape(value.getAsString());
		}

		Writer writer = env.getOut();
		// A directive body replaces the generated markup entirely, so neither the hidden field nor
		// the iframe is written.
		if (directiveBody != null) {
			directiveBody.render(writer);
		} else {
			StringBuffer html = new StringBuffer();
			html.append("<input type='hidden' name='").append(inputName);
			html.append("' id='").append(inputId).append("' value='").append(valueHtml).append("' />");
			html.append("<iframe");
			// The iframe id is the field id plus "_Frame", so "content" gives "content_Frame".
			html.append(" id=\"").append(inputId).append("_Frame\"");
			html.append(" height=\"").append(editorHeight).append("\"");
			// The src is built as contextPath, then editorPath, then the fixed editor page. For
			// example, "/app" and "/fckeditor" give
			// "/app/fckeditor/editor/fckeditor.html?InstanceName=…".
			html.append(" src=\"").append(contextPath).append(editorPath);
			html.append("/editor/fckeditor.html?InstanceName=").append(instanceName);
			html.append("&amp;Toolbar=").append(editorToolbarSet).append("\"");
			html.append(" frameBorder=0").append(" width=\"").append(editorWidth).append("\"");
			html.append(" scrolling=no> </iframe>");

			writer.write(html.toString());
		}
		writer.flush();
	}
}
