package lk.bhasha.sdk.model;

/*
    The parent class of XmlStringContent, XmlImageContent and XmlScriptContent
 */

public class XmlParentContent {
}
