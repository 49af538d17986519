/*
 * The host's part of the example: loads a data file into the stand-in store, sets the current
 * user, then either calls a GPT action as the GPT platform does and prints the returned map, or
 * opens a form or list as the host does and prints what its plug-ins did.
 *   DATA USERID gpt ACTION_CLASS ACTION [KEY=VALUE...]
 *   DATA USERID form FORM_ID
 */
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.list.ListView;
import kd.bos.orm.Store;

public class Example {

  public static void main(String[] args) throws Exception {
    Store.load(Files.readString(Path.of(args[0])));
    RequestContext.get().setCurrUserId(Long.parseLong(args[1]));
    Map<String, Object> out = new LinkedHashMap<>();
    if ("gpt".equals(args[2])) {
      IGPTAction action = (IGPTAction) Class.forName(args[3]).getDeclaredConstructor().newInstance();
      Map<String, String> params = new HashMap<>();
      for (int index = 5; index < args.length; index++) {
        String[] pair = args[index].split("=", 2);
        params.put(pair[0], pair[1]);
      }
      out.putAll(action.invokeAction(args[4], params));
    } else {
      FormShowParameter parameter = new FormShowParameter();
      parameter.setFormId(args[3]);
      FormView view = FormView.open(parameter, null);
      out.put("hidden", view.getHidden());
      out.put("disabled", view.getDisabled());
      out.put("notifications", view.getNotifications());
      if (view.getModel() != null) {
        out.put("values", view.getModel().getDataEntity().getValues());
      }
      if (view instanceof ListView) {
        ListView list = (ListView) view;
        out.put("rows", list.getRows().stream().map(row -> row.getValues()).collect(Collectors.toList()));
        if (list.getTreeListView() != null) {
          out.put("tree", tree(list.getTreeModel().getRoot()));
          out.put("rootVisible", list.getTreeView().isRootVisible());
          TreeNode focused = list.getTreeView().getFocusNode();
          out.put("focused", focused == null ? null : focused.getId());
          out.put("expanded", list.getTreeView().getExpanded());
        }
      }
    }
    System.out.println(JSON.toJSONString(out, SerializerFeature.PrettyFormat, SerializerFeature.WriteDateUseDateFormat));
  }

  private static Map<String, Object> tree(TreeNode node) {
    Map<String, Object> printed = new LinkedHashMap<>();
    printed.put("id", node.getId());
    printed.put("text", node.getText());
    List<TreeNode> children = node.getChildren();
    if (children != null) {
      printed.put("children", children.stream().map(Example::tree).collect(Collectors.toList()));
    }
    return printed;
  }
}
