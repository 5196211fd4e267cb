/*
 * Shows a screen with a fixed agreement text for the family feature, formatted as HTML, and a back
 * control that closes it. Callers open it through the static start helper. onCreate inflates the
 * layout, wires the back view to finish the activity, and fills one TextView with the parsed
 * agreement. The screen holds no fields and keeps no state between launches, so recreation simply
 * repeats the same setup.
 */
package cn.gartatia.video.live.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.gartatia.video.live.R;

/**
 * Extends the support-library FragmentActivity, although the code here adds no fragments and uses
 * only plain views.
 */
public class FamilyServerDeclareActivity extends FragmentActivity{

    /**
     * Builds an explicit intent for this activity and launches it with the given context, so
     * callers need not know the class wiring. No extras are attached, because the screen's content
     * is fixed in code.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,FamilyServerDeclareActivity.class);
        context.startActivity(intent);
    }


    /**
     * Runs on every creation, including after a configuration change, and rebuilds the whole
     * screen from scratch each time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, otherwise the lookups below return
        // null and the listener and text setup fail.
        setContentView(R.layout.activity_family_server_declare);

        // The view with id head_back acts as the back button of the custom header.
        findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes this screen from the back stack and returns to whichever
                // activity called start.
                finish();
            }
        });

        // The cast assumes tv_declare in the layout is a TextView or a subclass of it. A different
        // view type would throw ClassCastException here.
        TextView textView = (TextView) findViewById(R.id.tv_declare);
        // Html.fromHtml parses the markup into a styled Spanned rather than showing raw tags.
        // Whitespace in the source, including the embedded newlines and tabs, is collapsed during
        // parsing. Visible line breaks therefore come only from the p and br tags, and strong
        // marks the bold clause. Class names and CSS in the markup get no stylesheet behind them,
        // so they do not style the output the way a browser would.
        textView.setText(Html.fromHtml("" +
                "   <p class=\"top\">《星河家族功能协议》</p>\n" +
                "\n" +
                "    <p style=\"color: #555;font-size: 16px;\">《星河直播家族 功能协议》是云帆网络技术有限公司旗下星河直播（下称“星河”）和家族创建者（下称“您”）之间关于星河直播平台提供家族服务事宜的权利义务电子协议。您勾选“我同意”或点击“我已阅读并遵守该协议”按钮，即表示您已经仔细阅读、充分理解并完全接受本协议全部内容。</p>\n" +
                "\n" +
                "    <p class=\"p2\">第一条 总则</p>\n" +
                "    1.本协议是针对家族创建者和管理者关于创建家族和管理家族而定制的相关服务协议。 \n" +
                "    <br/>2. 本协议是《星河软件许可及服务协议》不可分割的组成部分。本协议内容同时包括星河可能不断发布的关于家族服务的相关协议、业务规则等内容，上述内容一经正式发布，即为本协议不可分割的组成部分，您同样应当遵守。\n" +
                "   \n" +
                "    <p class=\"p2\">第二条 名词定义</p>\n" +
                "    1. 家族：指星河用户按照规则创建的，可供多个星河用户通过星河直播软件进行聊天等行为的工具，每一个家族都有与其唯一对应的一个数字标识（即家族ID，ID是家族不可分割的组成部分）。\n" +
                "    <br/>2.\t家族长：指家族的创建者，家族创建者拥有管理家族信息和家族成员的权利。\n" +
                "\n" +
                "    <p class=\"p2\">第三条 家族的性质</p>\n" +
                "    1. 家族长有依约使用和管理家族的权利。家族长可以对家族信息进行编辑修改和对家族成员进行管理。家族长不得有偿或无偿以借用、租用、转让或者售卖的方式将自己的家族以星河帐号转让的方式转移给家族成员或其他任何人，否则，星河直播有权采取收回家族，中止或终止对家族的使用、管理及相关服务等措施。 \n" +
                "    <br/>2.\t星河帐号的使用仅属于初始申请注册人，未经星河许可，您不得通过赠予、借用、租用、转让、买卖或者以其他违反本协议的方式获得星河帐号的使用权以及该帐号对家族的相应权力。否则，一经星河发现您违反本协议约定的，星河有权收回您相应的星河帐号，家族，中止或终止对相应的星河帐号、家族的使用、管理以及相关服务等措施。\n" +
                "    <br/>3.\t除上述明确的家族创建者和家族成员享有的权利之外，家族的所有权及其他全部权利归星河所有。\n" +
                "\n" +
                "\n" +
                "    <p class=\"p2\">第四条 家族的创建和使用</p>\n" +
                "    1.\t家族创建者须符合个人帐号等级达到20级。\n" +
                "    <br/>2.\t每位用户只允许加入或创建唯一家族，创建者若想重新创建家族或加入其他家族须解散当前家族，普通成员想加入其他家族须先退出当前家族。\n" +
                "    <br/>3.\t您在符合星河的关于家族创建资格等相关条件后，应按照星河的流程、规则等创建家族。\n" +
                "    <br/>4.\t对家族命名时，家族名字不得含有违反国家法律法规、公序良俗、社会公德以及侵犯他人合法权益等的内容，否则，家族将无法创建成功或创建成功后，星河有权采取收回家族，中止或终止对家族的使用、管理以及相关服务等措施。\n" +
                "\n" +
                "    <p class=\"p2\">第五条 数据的存储</p>\n" +
                "    1.\t星河不对您在本服务中相关数据的删除或存储失败负责。 \n" +
                "\n" +
                "    <br/>2.\t星河有权根据实际情况自行决定在服务器上对您在本服务中的数据的最长储存期限、为单个用户分配的最大存储使用空间等。您可根据自己的需要自行备份本服务中的相关数据。\n" +
                "    <br/>3.\t如果您的服务被终止或取消，星河可以从服务器上永久地删除您的数据。服务终止或取消后，星河没有义务向您返还数据。\n" +
                "  \n" +
                "\n" +
                "    <p class=\"p2\">第六条 行为规范</p>\n" +
                "    1.\t六不准\n" +
                "    <br/>您在使用本服务时不得利用本服务从事以下行为，包括但不限于：\n" +
                "    <br/>(1)\t发布、传送、传播、储存违反国家法律、危害国家安全统一、社会稳定、公序良俗、社会公德以及辱骂、诽谤、淫秽、暴力的内容； \n" +
                "    <br/>(2)\t发布、传送、传播、储存侵害他人名誉权、肖像权、知识产权、商业秘密等合法权利等内容 \n" +
                "    <br/>(3)\t虚构事实、隐瞒真相以误导、欺骗他人；\n" +
                "    <br/>(4)\t发表、传送、传播广告信息及垃圾信息；\n" +
                "    <br/>(5)\t从事其他违反法律法规、政策及公序良俗、社会公德的行为。 \n" +
                "    <br/>(6)\t<strong>不得以家族或部分家族成员为单位发起家族争斗或以辱骂、诽谤、淫秽等方式侵害其他个人或家族名誉和权益，否则，星河将中止或终止家族的使用并对家族长个人账户进行降级处罚。</strong>\n" +
                "    <br/>\n" +
                "    2.\t用户禁止行为\n" +
                "    <br/>本服务仅提供您个人使用，除非星河书面许可，您不得进行以下行为：\n" +
                "    <br/>(1)\t通过任何方式搜集本服务中其他用户的用户名、电子邮件等相关信息，并以发送垃圾邮件、连锁邮件、垃圾短信、即时消息等方式干扰、骚扰其它用户； \n" +
                "    <br/>(2)\t通过本服务发布包含广告、宣传、促销等内容的信息； \n" +
                "    <br/>(3)\t将本服务再次许可他人使用；\n" +
                "    <br/>(4)\t其它未经星河书面许可的行为。\n" +
                "     <br/>\n" +
                "     3.\t对自己行为负责\n" +
                "     <br/>您充分了解并同意，您必须为自己注册帐号下的一切行为负责，包括您所发表的任何内容以及由此产生的任何后果。您应对本服务中的内容自行加以判断，并承担因使用内容而引起的所有风险，包括因对内容的正确性、完整性或实用性的依赖而产生的风险。星河无法且不会对因前述风险而导致的任何损失或损害承担责任。\n" +
                "     <br/>\n" +
                "    4.\t违约处理\n" +
                "     <br/>如果星河发现或收到他人举报家族中的家族长或家族成员等违反前述约定或本协议其他约定的，星河有权进行独立判断并采取技术手段予以删除、屏蔽相关信息或断开相关的信息链接。同时，星河有权视您的行为性质，采取包括但不限于中止、终止您发布信息、收回星河帐号、家族，中止、终止对星河帐号、家族的使用、管理及相关服务、解散家族、追究法律责任等措施。由此给您带来的损失（包括但不限于通信中断、用户资料、邮件及相关数据等的清空等），由您自行承担。\n" +
                "    <br/>\n" +
                "     5.\t对第三方损害的处理\n" +
                "     <br/>由于您的任何行为，导致任何第三方损害的，您应当独立承担责任；星河因此遭受损失的，您也应当一并赔偿。\n" +
                "\n" +
                "    <p class=\"p2\">第七条 风险与免责</p>\n" +
                "   基于互联网的开放性和网络服务的传播特殊性，星河直播特别提醒您谨慎注意以下风险：本服务仅提供一个在线社交服务，您应当对其他用户使用本服务所发布的内容进行独立判断并承担因依赖该内容而引起的所有风险，包括但不限于因对内容的正确性、完整性或实用性的依赖而产生的风险以及因您个人信息被其他用户获知而带来的风险。您了解并确认，星河直播不对本服务用户之间的纠纷承担任何责任。\n" +
                "\n" +
                "    <br/>\n" +
                "    <p class=\"p2\">第八条 其他</p>\n" +
                "    1.云帆网络可以根据需要不时更新本协议相关条款。更新后的协议条款一旦公布即代替原来的协议条款，云帆网络将在第一时间将修改后的协议版本推送给您，您亦可在云帆网络网站查阅最新版协议条款。若您在前述更新后继续使用平台服务，即表示您已经阅读、理解并接受经修订的全部协议条款。 本协议最终解释权归星河直播所有。\n" +
                "    <br>2.本协议签订地：北京市海淀区。\n" +
                "    <br>3.与本协议有关的任何争议，应由双方协商解决。协商不成，应向本协议签订地有管辖权的人民法院提起诉讼。\n" +
                "    <br><br>\n" +
                "    <p class=\"p2\">本协议最后更新于2016年【7】月【30】日</p>\n" +
                "    <p class=\"p2\">云帆网络技术有限公司</p>\n"));
    }
}
