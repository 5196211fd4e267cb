precision mediump float;
uniform sampler2D u_Texture0;
uniform sampler2D u_Texture1;
varying vec2 v_TexCoord;
void main(){
 vec4 c=texture2D(u_Texture0,v_TexCoord);
 gl_FragColor=vec4(texture2D(u_Texture1,vec2(c.r,.5)).r,texture2D(u_Texture1,vec2(c.g,.5)).g,texture2D(u_Texture1,vec2(c.b,.5)).b,c.a);
}
